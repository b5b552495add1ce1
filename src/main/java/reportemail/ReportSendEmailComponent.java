package reportemail;

import com.fensaren.phone_report.email.activity.ReportSendEmailActivity;

/** Hilt entry point that injects ReportSendEmailActivity. */
public interface ReportSendEmailComponent {
  void inject(ReportSendEmailActivity target);
}
