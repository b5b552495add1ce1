/*
 * Dagger module that turns each backend API interface into an implementation with the injected
 * Retrofit instance. Every provider is static and @Singleton, so each interface is created once
 * per AppComponent and all of them share the configuration of that one Retrofit instance.
 */
package com.fensaren.phone_app.di;

import api.CallServiceApi;
import api.ChangeScheduleApi;
import api.CheckoutApi;
import api.CloudPrinterApi;
import api.CrmApi;
import api.DishesApi;
import api.ExperienceModeApi;
import api.GoFoodApi;
import api.LoginApi;
import api.OnlinePayApi;
import api.OrderApi;
import api.PaymentApi;
import api.PrinterApi;
import api.ReportApi;
import api.ShopApi;
import api.TableApi;
import api.UserApi;
import dagger.Module;
import dagger.Provides;
import javax.inject.Singleton;
import retrofit2.Retrofit;
import subscriptionapi.SubscriptionApi;

/** The backend's API interfaces, made by the Retrofit instance of NetworkModule. */
@Module
public final class ApiModule {
  /**
   * The private constructor keeps the module from being instantiated; Dagger calls the static
   * providers directly.
   */
  private ApiModule() {}

  @Provides
  @Singleton
  static CheckoutApi checkoutApi(Retrofit retrofit) {
    // retrofit.create builds a proxy whose methods become HTTP calls as the interface's
    // annotations describe.
    return retrofit.create(CheckoutApi.class);
  }

  @Provides
  @Singleton
  static PaymentApi paymentApi(Retrofit retrofit) {
    return retrofit.create(PaymentApi.class);
  }

  @Provides
  @Singleton
  static ReportApi reportApi(Retrofit retrofit) {
    return retrofit.create(ReportApi.class);
  }

  @Provides
  @Singleton
  static TableApi tableApi(Retrofit retrofit) {
    // This TableApi is what TableListPagingSource pages through; the paging source takes it as a
    // constructor argument.
    return retrofit.create(TableApi.class);
  }

  @Provides
  @Singleton
  static ShopApi shopApi(Retrofit retrofit) {
    return retrofit.create(ShopApi.class);
  }

  @Provides
  @Singleton
  static PrinterApi printerApi(Retrofit retrofit) {
    return retrofit.create(PrinterApi.class);
  }

  @Provides
  @Singleton
  static CloudPrinterApi cloudPrinterApi(Retrofit retrofit) {
    return retrofit.create(CloudPrinterApi.class);
  }

  @Provides
  @Singleton
  static ChangeScheduleApi changeScheduleApi(Retrofit retrofit) {
    return retrofit.create(ChangeScheduleApi.class);
  }

  @Provides
  @Singleton
  static ExperienceModeApi experienceModeApi(Retrofit retrofit) {
    return retrofit.create(ExperienceModeApi.class);
  }

  @Provides
  @Singleton
  static GoFoodApi goFoodApi(Retrofit retrofit) {
    return retrofit.create(GoFoodApi.class);
  }

  @Provides
  @Singleton
  static SubscriptionApi subscriptionApi(Retrofit retrofit) {
    // SubscriptionApi lives in another package but is created from the same Retrofit instance as
    // the api package interfaces.
    return retrofit.create(SubscriptionApi.class);
  }

  @Provides
  @Singleton
  static OrderApi orderApi(Retrofit retrofit) {
    return retrofit.create(OrderApi.class);
  }

  @Provides
  @Singleton
  static DishesApi dishesApi(Retrofit retrofit) {
    return retrofit.create(DishesApi.class);
  }

  @Provides
  @Singleton
  static UserApi userApi(Retrofit retrofit) {
    // This UserApi is the one UserRepository receives for account deletion and password change.
    return retrofit.create(UserApi.class);
  }

  @Provides
  @Singleton
  static LoginApi loginApi(Retrofit retrofit) {
    return retrofit.create(LoginApi.class);
  }

  @Provides
  @Singleton
  static CrmApi crmApi(Retrofit retrofit) {
    return retrofit.create(CrmApi.class);
  }

  @Provides
  @Singleton
  static CallServiceApi callServiceApi(Retrofit retrofit) {
    return retrofit.create(CallServiceApi.class);
  }

  @Provides
  @Singleton
  static OnlinePayApi onlinePayApi(Retrofit retrofit) {
    return retrofit.create(OnlinePayApi.class);
  }
}
