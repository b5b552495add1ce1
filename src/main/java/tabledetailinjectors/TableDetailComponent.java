package tabledetailinjectors;

import com.fensaren.phone_table.table_detail.activity.TableDetailActivity;

/** Hilt entry point that injects TableDetailActivity. */
public interface TableDetailComponent {
  void injectTableDetailActivity(TableDetailActivity target);
}
