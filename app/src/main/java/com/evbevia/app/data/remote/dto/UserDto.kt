package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Read positionally by UserDto.toProfile(), so the order of the fields matters. */
@Serializable
data class UserDto(
    val phone: String = "",
    @SerialName("first_name") val firstName: String = "",
    @SerialName("last_name") val lastName: String = "",
    val email: String = "",
    val address: String = "",
    @SerialName("wallet_balance") val walletBalance: Double = 0.0,
    @SerialName("wallet_enabled") val walletEnabled: Boolean = false
)
