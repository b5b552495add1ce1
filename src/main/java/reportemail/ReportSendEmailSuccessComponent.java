package reportemail;

import com.fensaren.phone_report.email.activity.ReportSendEmailSuccessActivity;

/** Hilt entry point that injects ReportSendEmailSuccessActivity. */
public interface ReportSendEmailSuccessComponent {
  void inject(ReportSendEmailSuccessActivity target);
}
