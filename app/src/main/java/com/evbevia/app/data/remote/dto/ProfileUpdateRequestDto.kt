package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProfileUpdateRequestDto(
    @SerialName("first_name") val firstName: String?,
    @SerialName("last_name") val lastName: String?,
    val email: String?,
    val address: String?
)
