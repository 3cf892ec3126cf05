package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponseDto(
    val success: Boolean = false,
    val message: String? = null,
    val user: UserDto? = null
)
