package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** requiresOtp stays null when the server does not say; the app then assumes an OTP step. */
@Serializable
data class RegisterInitiateResponseDto(
    val success: Boolean = false,
    val message: String? = null,
    @SerialName("requires_otp") val requiresOtp: Boolean? = null,
    val authenticated: Boolean = false,
    val user: UserDto? = null,
    @SerialName("redirect_url") val redirectUrl: String? = null
)
