package com.fensaren.phone_order.place_order.view_model

/** A change to a cart line: one more (by the given quantity) or one less. */
enum class DishesOperate { Add, Sub }
