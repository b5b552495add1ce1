package manageinjection;

import com.fensaren.phone_manage.manage.activity.PaymentIntegrationActivity;

/** Hilt entry point that injects PaymentIntegrationActivity. */
public interface PaymentIntegrationActivityInjector {
  void injectPaymentIntegrationActivity(PaymentIntegrationActivity target);
}
