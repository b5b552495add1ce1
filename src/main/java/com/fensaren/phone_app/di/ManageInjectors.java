package com.fensaren.phone_app.di;

/** The Hilt entry points that inject the manage area's activities and fragments. */
public interface ManageInjectors
    extends ea.CallServiceActivityInjector,
    callserviceinjection.CallServiceFragmentInjector,
    manageinjectors.ManageFragmentInjector,
    manageinjection.SelectShopActivityInjector,
    manageinjection.SettingActivityInjector,
    manageinjection.TransferActivityInjector,
    manageinjection.PaymentIntegrationActivityInjector,
    manageinjection.AccountDeleteActivityInjector,
    ba.AccountActivityInjector,
    ba.ModifyPasswordActivityInjector,
    languageinjection.LanguageActivityInjector,
    deliveryinjection.ThirdDeliverySettingActivityInjector,
    messagecenterinjectors.MessageCenterActivityInjector {}
