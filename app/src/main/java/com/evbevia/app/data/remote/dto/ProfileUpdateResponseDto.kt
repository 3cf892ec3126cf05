/*
 * Reply to a profile update; the defaults let decoding succeed when the server omits a key.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ProfileUpdateResponseDto(
    val success: Boolean = false,
    val message: String? = null,
    val user: UserDto? = null
)
