/*
 * Adds the manage area's view models to Hilt's view model map, one entry per @Binds method, keyed
 * by the view model's class. ViewModelKeys discovers these entries by reflecting over this
 * interface's declared methods and reading each @LazyClassKey. Adding a view model therefore takes
 * one annotated method here and nothing in that key list. The order of the methods has no effect
 * on either map.
 */
package com.fensaren.phone_app.di;

import androidx.lifecycle.ViewModel;
import com.fensaren.phone_manage.call_service.view_model.CallServiceViewModel;
import com.fensaren.phone_manage.account.view_model.AccountViewModel;
import com.fensaren.phone_manage.account.view_model.ModifyPasswordViewModel;
import com.fensaren.phone_manage.delivery_setting.view_model.DeliveryViewModel;
import com.fensaren.phone_manage.manage.view_model.AccountDeleteViewModel;
import com.fensaren.phone_manage.manage.view_model.ManageViewModel;
import com.fensaren.phone_manage.manage.view_model.PaymentIntegrationViewModel;
import com.fensaren.phone_manage.manage.view_model.SelectShopViewModel;
import com.fensaren.phone_manage.manage.view_model.SettingViewModel;
import com.fensaren.phone_manage.message_center.MessageCenterViewModel;
import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/** The manage area's @HiltViewModel classes, bound into Hilt's view model map. */
@Module
public interface ManageViewModels {
  @Binds @IntoMap @LazyClassKey(CallServiceViewModel.class) @HiltViewModelMap
  ViewModel callServiceViewModel(CallServiceViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(ManageViewModel.class) @HiltViewModelMap
  ViewModel manageViewModel(ManageViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(SelectShopViewModel.class) @HiltViewModelMap
  ViewModel selectShopViewModel(SelectShopViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(SettingViewModel.class) @HiltViewModelMap
  ViewModel settingViewModel(SettingViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(PaymentIntegrationViewModel.class) @HiltViewModelMap
  ViewModel paymentIntegrationViewModel(PaymentIntegrationViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(AccountDeleteViewModel.class) @HiltViewModelMap
  ViewModel accountDeleteViewModel(AccountDeleteViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(AccountViewModel.class) @HiltViewModelMap
  ViewModel accountViewModel(AccountViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(ModifyPasswordViewModel.class) @HiltViewModelMap
  ViewModel modifyPasswordViewModel(ModifyPasswordViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(DeliveryViewModel.class) @HiltViewModelMap
  ViewModel deliveryViewModel(DeliveryViewModel viewModel);

  /**
   * The parameter name is never used. Only the parameter type, the return type and the key decide
   * the entry.
   */
  @Binds @IntoMap @LazyClassKey(MessageCenterViewModel.class) @HiltViewModelMap
  ViewModel messageCenterViewModel(MessageCenterViewModel viewModel);
}
