package manageinjection;

import com.fensaren.phone_manage.manage.activity.TransferActivity;

/** Hilt entry point that injects TransferActivity. */
public interface TransferActivityInjector {
  void injectTransferActivity(TransferActivity target);
}
