package deliveryinjection;

import com.fensaren.phone_manage.delivery_setting.activity.ThirdDeliverySettingActivity;

/** Hilt entry point that injects ThirdDeliverySettingActivity. */
public interface ThirdDeliverySettingActivityInjector {
  void injectThirdDeliverySettingActivity(ThirdDeliverySettingActivity target);
}
