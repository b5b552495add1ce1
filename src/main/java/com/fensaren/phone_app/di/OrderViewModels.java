/*
 * Binds the order area's twelve view models into Hilt's view model map, each under its own class.
 * The factory picks an entry by the requested class's name. ViewModelKeys builds the factory's key
 * set by scanning this interface's methods for @LazyClassKey, so every binding here is listed
 * there automatically. Declaration order does not matter: getDeclaredMethods returns no fixed
 * order, and the keys land in a HashMap.
 */
package com.fensaren.phone_app.di;

import androidx.lifecycle.ViewModel;
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel;
import com.fensaren.phone_order.main_order.view_model.HistoryInStoreOrderViewModel;
import com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel;
import com.fensaren.phone_order.main_order.view_model.NewOrderViewModel;
import com.fensaren.phone_order.main_order.view_model.OrderViewModel;
import com.fensaren.phone_order.main_order.view_model.UnpaidOrderViewModel;
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel;
import com.fensaren.phone_order.confirm_order.view_model.ConfirmOrderViewModel;
import com.fensaren.phone_order.open_price.view_model.OpenPriceDishConfirmViewModel;
import com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel;
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel;
import com.fensaren.phone_order.sub_order_detail.view_model.SubOrderDetailViewModel;
import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/** The order area's @HiltViewModel classes, bound into Hilt's view model map. */
@Module
public interface OrderViewModels {
  /**
   * In every binding here, the key class and the parameter type name the same class. The factory
   * returns the instance stored under the class it was asked for.
   */
  @Binds @IntoMap @LazyClassKey(OrderViewModel.class) @HiltViewModelMap
  ViewModel orderViewModel(OrderViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(NewOrderViewModel.class) @HiltViewModelMap
  ViewModel newOrderViewModel(NewOrderViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(UnpaidOrderViewModel.class) @HiltViewModelMap
  ViewModel unpaidOrderViewModel(UnpaidOrderViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(HistoryInStoreOrderViewModel.class) @HiltViewModelMap
  ViewModel historyInStoreOrderViewModel(HistoryInStoreOrderViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(HistoryOnlineOrderViewModel.class) @HiltViewModelMap
  ViewModel historyOnlineOrderViewModel(HistoryOnlineOrderViewModel viewModel);

  /**
   * A binding stays in the map whether or not a screen of this area ever requests it. It costs
   * only a provider until then.
   */
  @Binds @IntoMap @LazyClassKey(PlaceOrderViewModel.class) @HiltViewModelMap
  ViewModel placeOrderViewModel(PlaceOrderViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(ConfirmOrderViewModel.class) @HiltViewModelMap
  ViewModel confirmOrderViewModel(ConfirmOrderViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(OpenPriceDishConfirmViewModel.class) @HiltViewModelMap
  ViewModel openPriceDishConfirmViewModel(OpenPriceDishConfirmViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(SubOrderDetailViewModel.class) @HiltViewModelMap
  ViewModel subOrderDetailViewModel(SubOrderDetailViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(OnlineOrderDetailViewModel.class) @HiltViewModelMap
  ViewModel onlineOrderDetailViewModel(OnlineOrderDetailViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(HistoryOnlineOrderDetailViewModel.class) @HiltViewModelMap
  ViewModel historyOnlineOrderDetailViewModel(HistoryOnlineOrderDetailViewModel viewModel);

  /**
   * Adding an order view model takes one more method in this same form. Dagger fails the build if
   * another module already keys that class.
   */
  @Binds @IntoMap @LazyClassKey(ParentOrderDetailViewModel.class) @HiltViewModelMap
  ViewModel parentOrderDetailViewModel(ParentOrderDetailViewModel viewModel);
}
