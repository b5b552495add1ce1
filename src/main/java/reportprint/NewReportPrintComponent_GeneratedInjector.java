package reportprint;

import com.fensaren.phone_report.report_print.activity.NewReportPrintActivity;

/** Hilt entry point that injects NewReportPrintActivity. */
public interface NewReportPrintComponent_GeneratedInjector {
  void injectNewReportPrintActivity(NewReportPrintActivity target);
}
