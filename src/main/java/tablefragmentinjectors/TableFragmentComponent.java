package tablefragmentinjectors;

import com.fensaren.phone_table.table.fragment.TableFragment;

/** Hilt entry point that injects TableFragment. */
public interface TableFragmentComponent {
  void injectTableFragment(TableFragment target);
}
