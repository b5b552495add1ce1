/*
 * Dagger module that adds the checkout and temporary charge view models to Hilt's view model map;
 * AppViewModelComponent lists it among its modules.
 */
package com.fensaren.phone_app.di;

import androidx.lifecycle.ViewModel;
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel;
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel;
import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/** The checkout area's @HiltViewModel classes, bound into Hilt's view model map. */
@Module
public interface CheckoutViewModels {
  @Binds @IntoMap @LazyClassKey(CheckoutViewModel.class) @HiltViewModelMap
  ViewModel checkoutViewModel(CheckoutViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(TemporaryChargeViewModel.class) @HiltViewModelMap
  ViewModel temporaryChargeViewModel(TemporaryChargeViewModel viewModel);
}
