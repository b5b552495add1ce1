package manageinjectors;

import com.fensaren.phone_manage.manage.fragment.ManageFragment;

/** Hilt entry point that injects ManageFragment. */
public interface ManageFragmentInjector {
  void injectManageFragment(ManageFragment target);
}
