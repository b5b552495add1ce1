package reportsetting;

import com.fensaren.phone_report.setting.activity.EmailReportSettingActivity;

/** Hilt entry point that injects EmailReportSettingActivity. */
public interface EmailReportSettingComponent_GeneratedInjector {
  void injectEmailReportSettingActivity(EmailReportSettingActivity target);
}
