package suborder;

import com.fensaren.phone_order.sub_order_detail.activity.SubOrderDetailActivity;

/** Hilt entry point that injects SubOrderDetailActivity. */
public interface SubOrderDetailComponent {
  void inject(SubOrderDetailActivity target);
}
