package com.fensaren.phone_app.di;

import dagger.Module;

/** The order area's @HiltViewModel classes, bound into Hilt's view model map. */
@Module
public interface OrderViewModels {}
