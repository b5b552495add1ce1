package callserviceinjection;

import com.fensaren.phone_manage.call_service.fragment.CallServiceFragment;

/** Hilt entry point that injects CallServiceFragment. */
public interface CallServiceFragmentInjector {
  void injectCallServiceFragment(CallServiceFragment target);
}
