/*
 * Serialized chat request body; sessionId is written under the "session_id" key.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiChatRequestDto(
    val message: String,
    @SerialName("session_id") val sessionId: String? = null
)
