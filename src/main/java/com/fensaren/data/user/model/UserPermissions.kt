/*
 * Role and permission checks on a possibly null user; a null user, a null permission list or a
 * missing entry all give false.
 */
package com.fensaren.data.user.model

/**
 * The JVM name differs because this function and the extension below would otherwise share one JVM
 * signature.
 */
@JvmName("isRoleSupplierOf")
fun isRoleSupplier(user: User?): Boolean = user.isRoleSupplier()

fun User?.isRoleSupplier(): Boolean = this?.role == "supplier"

/**
 * Comparing with true turns a null user or list into false.
 */
private fun User?.can(permission: String): Boolean = this?.permissions?.contains(permission) == true

fun permissionStaff(user: User?) = user.can("staff_setting")

fun permissionOnlineSetting(user: User?) = user.can("online_setting")

fun permissionPaymentSetting(user: User?) = user.can("payment_setting")

fun permissionFeatureManage(user: User?) = user.can("feature_manage")

fun permissionService(user: User?) = user.can("service_setting")

fun permissionInventory(user: User?) = user.can("inventory")

fun permissionCustomer(user: User?) = user.can("customer")

fun permissionLoyaltyCardSetting(user: User?) = user.can("loyalty_card_setting")

fun permissionNewcomerReward(user: User?) = user.can("newcomer_reward")

fun permissionCoupon(user: User?) = user.can("coupon")

fun permissionQROrdering(user: User?) = user.can("qr_ordering")
