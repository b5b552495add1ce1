package com.fensaren.phone_app.di;

import scaninjectors.ScanComponent;

/** The Hilt entry points that inject the scan area's activities and fragments. */
public interface ScanInjectors extends ScanComponent {}
