package com.evbevia.app.ui

import com.evbevia.app.R

private suspend fun MainViewModel.syncCatalog(showRefreshing: Boolean) {
    if (showRefreshing) _isRefreshing.value = true
    _error.value = null
    // Paging restarts at the first page; a full sync leaves no further pages, so hasMore is
    // cleared on success.
    catalogPage = 1
    val r = productRepository.syncCatalog(language.value)
    if (r.isSuccess) {
        r.getOrNull()
        loadLocalProducts()
        _catalogHasMore.value = false
    }
    // A failure without a message falls back to the localized load error text.
    r.exceptionOrNull()?.let { _error.value = it.message ?: text(R.string.load_error) }
    if (showRefreshing) _isRefreshing.value = false
}
