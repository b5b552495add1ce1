package com.fensaren.phone_app.di;

import tablefragmentinjectors.TableFragmentComponent;
import tabledetailinjectors.TableDetailComponent;
import tableinjectors.SearchTableComponent;

/** The Hilt entry points that inject the table area's activities and fragments. */
public interface TableInjectors extends SearchTableComponent, TableFragmentComponent, TableDetailComponent {}
