package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** confirmationStatus is PENDING, APPROVED, REJECTED, another value or null. */
@Serializable
data class PaymentStatusDto(
    val paid: Boolean = false,
    val status: String = "",
    @SerialName("status_display") val statusDisplay: String = "",
    @SerialName("confirmation_status") val confirmationStatus: String? = null
)
