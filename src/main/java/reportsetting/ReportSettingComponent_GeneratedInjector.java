package reportsetting;

import com.fensaren.phone_report.setting.activity.ReportSettingActivity;

/** Hilt entry point that injects ReportSettingActivity. */
public interface ReportSettingComponent_GeneratedInjector {
  void injectReportSettingActivity(ReportSettingActivity target);
}
