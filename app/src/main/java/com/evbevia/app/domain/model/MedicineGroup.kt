package com.evbevia.app.domain.model

/** A product group; slug is the value the catalog filters on. */
data class MedicineGroup(
    val id: String,
    val slug: String,
    val name: String = "",
    val nameFa: String = "",
    val nameEn: String = "",
    val icon: String = "",
    val productCount: Int = 0
)
