package tableinjectors;

import com.fensaren.phone_table.table.activity.SearchTableActivity;

/** Hilt entry point that injects SearchTableActivity. */
public interface SearchTableComponent {
  void injectSearchTableActivity(SearchTableActivity target);
}
