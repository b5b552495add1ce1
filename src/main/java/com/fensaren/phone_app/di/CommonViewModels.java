/*
 * Registers the common area's view models in Hilt's view model map. Each @Binds method maps a
 * ViewModel class to the instance that the class's own @Inject constructor builds. ViewModelKeys
 * reads every declared method here by reflection and takes the class named in its @LazyClassKey
 * for the factory's key set, so a binding needs that annotation to be reachable. Because the lazy
 * class key stores the class by name, a view model's class is loaded only when its entry is
 * requested.
 */
package com.fensaren.phone_app.di;

import androidx.lifecycle.ViewModel;
import com.fensaren.phone_common.experience_mode.view_model.ExperienceModeSettingViewModel;
import com.fensaren.phone_common.experience_mode.view_model.ExperienceModeTimeoutViewModel;
import com.fensaren.phone_common.experience_mode.view_model.ExperienceModeViewModel;
import com.fensaren.phone_common.guide.StepGuideViewModel;
import com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel;
import com.fensaren.phone_common.subscription.view_model.SubscriptionPageViewModel;
import com.fensaren.phone_common.subscription.view_model.SubscriptionRemindViewModel;
import com.fensaren.phone_common.subscription.view_model.SubscriptionViewModel;
import com.fensaren.phone_common.web_page.view_model.WebPageViewModel;
import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/** The common area's @HiltViewModel classes, bound into Hilt's view model map. */
@Module
public interface CommonViewModels {
  /**
   * Dagger rejects two map entries under the same key, so each class may be bound only once across
   * all the areas' modules.
   */
  @Binds @IntoMap @LazyClassKey(StepGuideViewModel.class) @HiltViewModelMap
  ViewModel stepGuideViewModel(StepGuideViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(CallServiceNotificationViewModel.class) @HiltViewModelMap
  ViewModel callServiceNotificationViewModel(CallServiceNotificationViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(ExperienceModeViewModel.class) @HiltViewModelMap
  ViewModel experienceModeViewModel(ExperienceModeViewModel viewModel);

  /**
   * ExperienceModeTimeoutDialog and SubscriptionRemindDialog get this view model and the one bound
   * below through Compose's viewModel(), with no arguments.
   */
  @Binds @IntoMap @LazyClassKey(ExperienceModeTimeoutViewModel.class) @HiltViewModelMap
  ViewModel experienceModeTimeoutViewModel(ExperienceModeTimeoutViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(ExperienceModeSettingViewModel.class) @HiltViewModelMap
  ViewModel experienceModeSettingViewModel(ExperienceModeSettingViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(SubscriptionRemindViewModel.class) @HiltViewModelMap
  ViewModel subscriptionRemindViewModel(SubscriptionRemindViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(SubscriptionViewModel.class) @HiltViewModelMap
  ViewModel subscriptionViewModel(SubscriptionViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(WebPageViewModel.class) @HiltViewModelMap
  ViewModel webPageViewModel(WebPageViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(SubscriptionPageViewModel.class) @HiltViewModelMap
  ViewModel subscriptionPageViewModel(SubscriptionPageViewModel viewModel);
}
