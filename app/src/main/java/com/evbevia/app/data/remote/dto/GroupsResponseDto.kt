package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupsResponseDto(
    val groups: List<MedicineGroupDto> = emptyList()
)
