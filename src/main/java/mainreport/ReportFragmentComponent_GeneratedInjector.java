package mainreport;

import com.fensaren.phone_report.main_report.fragment.ReportFragment;

/** Hilt entry point that injects ReportFragment. */
public interface ReportFragmentComponent_GeneratedInjector {
  void injectReportFragment(ReportFragment target);
}
