package com.fensaren.data.pay.dejavoo.tapToPay

/** The fee part of a tap-to-pay result. */
class Fee

/** The tax part of a tap-to-pay result. */
class Tax

/** The tip part of a tap-to-pay result. */
class Tip
