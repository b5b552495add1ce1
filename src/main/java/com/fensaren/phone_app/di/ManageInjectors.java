package com.fensaren.phone_app.di;

/** The Hilt entry points that inject the manage area's activities and fragments. */
public interface ManageInjectors
    extends ea.CallServiceActivityInjector,
    callserviceinjection.CallServiceFragmentInjector {}
