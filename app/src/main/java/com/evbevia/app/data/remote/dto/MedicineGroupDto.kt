package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MedicineGroupDto(
    val slug: String = "",
    val key: String = "",
    val name: String = "",
    @SerialName("name_fa") val nameFa: String = "",
    @SerialName("name_en") val nameEn: String = "",
    val icon: String = "",
    @SerialName("product_count") val productCount: Int = 0
)
