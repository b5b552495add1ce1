package com.fensaren.phone_app.di;

/** The Hilt entry points that inject the order area's activities and fragments. */
public interface OrderInjectors
    extends mainorderinjectors.OrderFragmentInjector,
    mainorderinjectors.NewOrderFragmentInjector,
    mainorderinjectors.UnpaidOrderFragmentInjector,
    mainorderinjectors.HistoryOrderFragmentInjector,
    mainorderinjectors.HistoryInStoreOrderFragmentInjector,
    mainorderinjectors.HistoryOnlineOrderFragmentInjector,
    confirmorderinjectors.ConfirmOrderActivityInjector,
    openprice.OpenPriceDishConfirmComponent,
    suborder.SubOrderDetailComponent,
    onlineorder.OnlineOrderDetailComponent,
    orderdetailinjectors.HistoryOnlineOrderDetailActivityInjector,
    parentorder.ParentOrderDetailComponent {}
