package onlineorder;

import com.fensaren.phone_order.online_order.activity.OnlineOrderDetailActivity;

/** Hilt entry point that injects OnlineOrderDetailActivity. */
public interface OnlineOrderDetailComponent {
  void inject(OnlineOrderDetailActivity target);
}
