/*
 * Injects a checkout state into a view model by writing it straight into the orderDetailState
 * field.
 */
package app.checkout.binding;

import app.checkout.state.CheckoutState;
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel;

public final class CheckoutStateBinder {
    public static void bindCheckoutState(CheckoutViewModel viewModel, CheckoutState state) {
        viewModel.orderDetailState = state;
    }
}
