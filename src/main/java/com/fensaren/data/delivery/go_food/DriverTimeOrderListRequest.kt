/*
 * Passes params to goFoodApi.driverTimeOrderList and returns the raw OkHttp ResponseBody, leaving
 * parsing to the caller.
 */
package com.fensaren.data.delivery.go_food

import okhttp3.ResponseBody

suspend fun GoFoodRepository.driverTimeOrderListRequest(params: MutableMap<String, String>): ResponseBody {
    return goFoodApi.driverTimeOrderList(params)
}
