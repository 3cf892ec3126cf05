/*
 * Fetches search results for one term through the product repository's API.
 */
package com.evbevia.app.data.repository

import com.evbevia.app.data.remote.dto.ProductSummaryDto

internal class SearchSeedsFetch(
    private val repository: ProductRepository,
    private val term: String,
) {
    /**
     * Any Throwable yields an empty list.
     */
    suspend operator fun invoke(): List<ProductSummaryDto> = try {
        repository.api.search(term, "fa").results
    } catch (e: Throwable) {
        emptyList()
    }
}
