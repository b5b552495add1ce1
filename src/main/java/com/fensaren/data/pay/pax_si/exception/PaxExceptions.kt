package com.fensaren.data.pay.pax_si.exception

/** A PAX terminal failure; msg is the terminal's text. */
open class PaxException(val msg: String? = null) : Exception(msg)

class PaxTimeOutException(msg: String? = null) : PaxException(msg)

class PaxAbortedException(msg: String? = null) : PaxException(msg)

class PaxAuthorizationException(msg: String? = null) : PaxException(msg)

class PaxInsufficientFundUserDeclineException(msg: String? = null) : PaxException(msg)

/** The terminal has no record of the ECR reference. */
class PaxReportEcrNotFoundException(msg: String? = null) : PaxException(msg)

/** An Adyen-on-PAX terminal failure. */
open class AdyPaxException(val msg: String? = null) : Exception(msg)

/** The terminal answered with a result code. */
class AdyPaxResponseException(val code: String?, msg: String? = null) : AdyPaxException(msg)
