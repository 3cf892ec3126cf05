package com.evbevia.app.ui.ai

import java.util.UUID

/**
 * One chat entry; isUser separates user messages from replies. A reply may carry suggestions and
 * table rows; isError marks a failed send.
 */
data class AiChatMessage(
    val isUser: Boolean,
    val text: String,
    val isError: Boolean = false,
    val suggestions: List<String> = emptyList(),
    val rows: List<Map<String, String>> = emptyList(),
    val rowsDataTruncated: Boolean = false,
    val id: String = UUID.randomUUID().toString(),
)
