/*
 * Serializable coupon pricing details; absent JSON keys decode as an empty code and zero amounts.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CouponDto(
    val code: String = "",
    @SerialName("discount_percentage") val discountPercentage: Double = 0.0,
    @SerialName("discount_amount") val discountAmount: Double = 0.0,
    @SerialName("final_amount") val finalAmount: Double = 0.0,
    @SerialName("original_amount") val originalAmount: Double = 0.0
)
