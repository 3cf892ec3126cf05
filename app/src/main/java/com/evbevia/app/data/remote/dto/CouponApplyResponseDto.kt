/*
 * Serializable response to a coupon apply request; every field has a default, so absent JSON keys
 * still decode.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CouponApplyResponseDto(
    val success: Boolean = false,
    val message: String? = null,
    val coupon: CouponDto? = null
)
