package com.fensaren.phone_app.di;

import printertype.PrinterTypeListComponent;

/** The Hilt entry points that inject the printer area's activities and fragments. */
public interface PrinterInjectors extends PrinterTypeListComponent {}
