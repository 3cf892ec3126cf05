package com.evbevia.app.data.remote

/** Broad search terms whose results together stand in for the catalog when it cannot be paged. */
object CatalogSearchSeeds {
    val terms: List<String> = listOf(
        "قرص", "کپسول", "شربت", "پماد", "قطره", "ویتامین", "آمپول",
        "tablet", "capsule", "syrup", "cream", "drops", "vitamin", "injection",
    )
}
