/*
 * Wraps the CRM endpoints in Result values. Each call goes through call, which runs it on the IO
 * dispatcher and turns a thrown failure into an error answer, and then maps the answer's code.
 * Codes 31001 to 31005 map to their own exceptions in the method that expects them. Any other
 * nonzero code becomes CommonApiException with the backend's msg.
 */
package com.fensaren.data.crm.repository

import api.CrmApi
import com.fensaren.data.call
import com.fensaren.data.crm.exception.CrmCouponNotFoundException
import com.fensaren.data.crm.exception.CrmUserNotBelongShopException
import com.fensaren.data.crm.exception.RepeatEmailErrorException
import com.fensaren.data.crm.exception.RepeatMemberCardErrorException
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.model.CouponInfoModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.done
import com.fensaren.data.result
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.CommonApiException
import javax.inject.Inject
import javax.inject.Singleton

/** Members and coupons of the shop's loyalty programme. */
@Singleton
class CRMRepository @Inject constructor(private val crmApi: CrmApi) {

    suspend fun getCouponDetail(couponId: String, shopId: String): Result<CouponInfoModel> =
        call { crmApi.getCouponDetail(couponId, shopId) }.result {
            // Returning null lets result fall back to CommonApiException(msg). Code 0 with no data
            // fails that way too.
            if (it == COUPON_NOT_FOUND) CrmCouponNotFoundException() else null
        }

    suspend fun checkUserBelongShop(userId: String, shopId: String): Result<Unit> =
        call { crmApi.checkUserBelongShop(userId, shopId) }.done {
            // done ignores the payload, so code 0 succeeds even with no data.
            if (it == USER_NOT_BELONG_SHOP) CrmUserNotBelongShopException() else null
        }

    /** The member found by phone or email; success(null) when there is none. */
    suspend fun searchCustomer(shopId: String, keyword: String, isPhone: Boolean, isEmail: Boolean): Result<CustomerModel?> =
        call { crmApi.searchCustomer(shopId, keyword, isPhone, isEmail) }.optional()

    /** Registers a member; a taken phone, email or card fails with its own exception. */
    suspend fun registerCustomer(customer: CustomerModel): Result<CustomerModel?> {
        // The duplicate codes are checked before optional, so each gets its own exception. For
        // example, 31004 gives RepeatEmailErrorException, and code 0 gives success with data that
        // may be null.
        val response = call { crmApi.registerCustomer(customer) }
        return when (response.code) {
            REPEAT_PHONE -> Result.failure(RepeatPhoneErrorException())
            REPEAT_EMAIL -> Result.failure(RepeatEmailErrorException())
            REPEAT_MEMBER_CARD -> Result.failure(RepeatMemberCardErrorException())
            else -> response.optional()
        }
    }

    /**
     * Unlike result, this accepts code 0 with null data as success(null) and maps no codes.
     */
    private fun <T> BaseModel<T>.optional(): Result<T?> =
        if (code == 0) Result.success(data) else Result.failure(CommonApiException(msg))

    companion object {
        const val COUPON_NOT_FOUND = 31001
        const val USER_NOT_BELONG_SHOP = 31002
        const val REPEAT_PHONE = 31003
        const val REPEAT_EMAIL = 31004
        const val REPEAT_MEMBER_CARD = 31005
    }
}
