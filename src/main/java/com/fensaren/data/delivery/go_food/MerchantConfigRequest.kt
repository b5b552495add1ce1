/*
 * Returns the MerchantConfigModel from goFoodApi.merchantConfig, which takes no arguments.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.MerchantConfigModel

suspend fun GoFoodRepository.merchantConfigRequest(): MerchantConfigModel {
    return goFoodApi.merchantConfig()
}
