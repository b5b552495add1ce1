package com.fensaren.phone_app.di;

import dagger.Module;

/** Each @HiltViewModel class bound into Hilt's view model map under its class key. */
@Module
public interface ViewModelBindings {
}
