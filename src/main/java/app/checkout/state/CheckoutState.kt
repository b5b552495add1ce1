package app.checkout.state

/** The checkout's state as CheckoutStateBinder hands it to the view model. */
class CheckoutState
