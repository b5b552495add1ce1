package scaninjectors;

import com.fensaren.phone_scan.activity.ScanActivity;

/** Hilt entry point that injects ScanActivity. */
public interface ScanComponent {
  void injectScanActivity(ScanActivity target);
}
