package printertype;

import com.fensaren.phone_printer.printer_type_list.activity.PrinterTypeListActivity;

/** Hilt entry point that injects PrinterTypeListActivity. */
public interface PrinterTypeListComponent {
  void inject(PrinterTypeListActivity target);
}
