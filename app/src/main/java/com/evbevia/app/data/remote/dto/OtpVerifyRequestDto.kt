package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class OtpVerifyRequestDto(
    val phone: String,
    val otp: String
)
