package reportprint;

import com.fensaren.phone_report.report_print.activity.ReportPrintActivity;

/** Hilt entry point that injects ReportPrintActivity. */
public interface ReportPrintComponent_GeneratedInjector {
  void injectReportPrintActivity(ReportPrintActivity target);
}
