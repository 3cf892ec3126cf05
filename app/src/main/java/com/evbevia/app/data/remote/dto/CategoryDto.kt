package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

// ─── Category ─────────────────────────────────────────────────────────────────

@Serializable
data class CategoryDto(
    val slug: String = "",
    val name: String = "",
    val icon: String = "",
)
