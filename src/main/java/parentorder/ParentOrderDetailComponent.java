package parentorder;

import com.fensaren.phone_order.parent_order_detail.activity.ParentOrderDetailActivity;

/** Hilt entry point that injects ParentOrderDetailActivity. */
public interface ParentOrderDetailComponent {
  void inject(ParentOrderDetailActivity target);
}
