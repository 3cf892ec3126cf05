package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentConfirmRequestDto(
    @SerialName("order_id") val orderId: String,
    @SerialName("tx_hash") val txHash: String,
    val currency: String,
    val note: String
)
