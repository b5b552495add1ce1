package com.fensaren.phone_app.di;

import dagger.Module;

/** The checkout area's @HiltViewModel classes, bound into Hilt's view model map. */
@Module
public interface CheckoutViewModels {
}
