package com.fensaren.data.checkout.exception

import com.fensaren.data.checkout.model.ErrorDishesItemsModel

/** Some dishes of the bill can't be paid (code 12018), e.g. because they were paid already. */
class CheckoutSplitResponseDishesErrorException(
    val errorDishesItems: List<ErrorDishesItemsModel>?
) : Exception()
