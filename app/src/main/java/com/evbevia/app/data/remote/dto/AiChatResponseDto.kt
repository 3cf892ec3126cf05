package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiChatResponseDto(
    val success: Boolean = false,
    @SerialName("session_id") val sessionId: String = "",
    val response: String = "",
    val error: String = "",
    val suggestions: List<String> = emptyList(),
    @SerialName("rows_data_truncated") val rowsDataTruncated: Boolean = false
)
