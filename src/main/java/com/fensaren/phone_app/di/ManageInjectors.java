package com.fensaren.phone_app.di;

/** The Hilt entry points that inject the manage area's activities and fragments. */
public interface ManageInjectors
    extends com.fensaren.phone_manage.call_service.activity.CallServiceActivityInjector,
    callserviceinjection.CallServiceFragmentInjector,
    manageinjectors.ManageFragmentInjector,
    manageinjection.SelectShopActivityInjector,
    manageinjection.SettingActivityInjector,
    manageinjection.TransferActivityInjector,
    manageinjection.PaymentIntegrationActivityInjector,
    manageinjection.AccountDeleteActivityInjector,
    com.fensaren.phone_manage.account.activity.AccountActivityInjector,
    com.fensaren.phone_manage.account.activity.ModifyPasswordActivityInjector,
    languageinjection.LanguageActivityInjector,
    deliveryinjection.ThirdDeliverySettingActivityInjector,
    messagecenterinjectors.MessageCenterActivityInjector {}
