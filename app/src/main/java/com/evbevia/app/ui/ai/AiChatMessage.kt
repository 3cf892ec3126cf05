package com.evbevia.app.ui.ai

/**
 * One chat entry; isUser separates user messages from replies.
 */
data class AiChatMessage(
    val id: String,
    val text: String,
    val isUser: Boolean,
)
