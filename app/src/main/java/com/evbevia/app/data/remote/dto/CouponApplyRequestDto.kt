package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CouponApplyRequestDto(
    val code: String,
    @SerialName("cart_total") val cartTotal: Double?
)
