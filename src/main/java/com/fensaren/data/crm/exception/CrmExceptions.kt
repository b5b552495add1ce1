package com.fensaren.data.crm.exception

/** No coupon with the scanned id. */
class CrmCouponNotFoundException : Exception()

/** The scanned member belongs to another shop. */
class CrmUserNotBelongShopException : Exception()

/** Registration refused: the phone number is taken. */
class RepeatPhoneErrorException : Exception()

/** Registration refused: the email is taken. */
class RepeatEmailErrorException : Exception()

/** Registration refused: the member card is taken. */
class RepeatMemberCardErrorException : Exception()
