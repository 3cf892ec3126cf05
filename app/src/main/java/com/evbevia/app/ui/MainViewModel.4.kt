package com.evbevia.app.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evbevia.app.data.local.PreferencesManager
import com.evbevia.app.data.remote.DeviceFpHolder
import com.evbevia.app.data.repository.AuthRepository
import com.evbevia.app.data.repository.ProductRepository
import com.evbevia.app.domain.model.Product
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

// ── Dependencies ──
class MainViewModel(
    private val authRepository: AuthRepository,
    private val productRepository: ProductRepository,
    private val preferencesManager: PreferencesManager,
    private val deviceFpHolder: DeviceFpHolder,
) : ViewModel() {

    // Pending suggestion request; cancelled when a newer query arrives
    private var suggestJob: kotlinx.coroutines.Job? = null

    // ── Products ──
    internal val _products = MutableStateFlow<List<Product>>(emptyList())
    internal val _isLoading = MutableStateFlow(false)
    internal val _searchSuggestions = MutableStateFlow<List<String>>(emptyList())
    internal val _recentSearches = MutableStateFlow<List<String>>(emptyList())

    val recentSearches: StateFlow<List<String>> = _recentSearches

    private val _catalogHasMore = MutableStateFlow(true)
    var currentGroupFilter: String? = null
    private var catalogPage = 0

    // ── Permission prompt ──
    fun refreshPermissionsFromSystem(context: Context) {
        viewModelScope.launch {
            // Before Android 13 no runtime notification permission exists, so the empty list makes
            // allGranted true.
            val required = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                listOf(Manifest.permission.POST_NOTIFICATIONS)
            else emptyList()
            val allGranted = required.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
            preferencesManager.setPermissionsGranted(allGranted)
            // Re-register the device fingerprint; failures are ignored
            runCatching {
                authRepository.registerDeviceFp(deviceFpHolder.getFingerprint(), language.value)
            }
        }
    }

    // ── Catalog ──
    fun completeOnboarding() {
        viewModelScope.launch { preferencesManager.setOnboardingSeen(true) }
    }

    fun syncCatalog(showRefreshing: Boolean = true) {
        viewModelScope.launch {
            if (showRefreshing) _isLoading.value = true
            else _isLoading.value = false
            // A full sync restarts paging, so the next loadMoreCatalog asks for page 1.
            catalogPage = 0
            try {
                val fetched = productRepository.refreshCatalog(group = currentGroupFilter?.takeIf { it.isNotBlank() }, langCode = language.value)
                if (fetched.isNotEmpty()) {
                    _products.value = fetched
                    // Example: 20 fetched items assumes another page may exist; 19 means the
                    // catalog ended.
                    _catalogHasMore.value = fetched.size >= 20 // at least one page of 20 → more could be available
                } else {
                    _catalogHasMore.value = false
                    // Keep local products if the sync returned nothing
                    val local = productRepository.getLocalProducts()
                    // Local products are only used to fill an empty list, so an empty sync never
                    // replaces products already on screen.
                    if (local.isNotEmpty() && _products.value.isEmpty()) _products.value = local
                }
            } finally {
                // Cleared in finally so a failed sync never leaves the loading flag stuck at true.
                _isLoading.value = false
            }
        }
    }

    fun loadMoreCatalog() {
        // Guards against overlapping loads; a refresh or a page fetch already in flight sets
        // _isLoading, and paging stops once _catalogHasMore is false.
        if (_isLoading.value || !_catalogHasMore.value) return
        viewModelScope.launch {
            _isLoading.value = true
            val nextPage = catalogPage + 1
            // The page number is only committed once the page returns items, so an empty or failed
            // page is retried from the same number on the next call rather than skipped.
            val (fetched, nextHasMore) = productRepository.fetchCatalogPage(nextPage, group = currentGroupFilter, langCode = language.value)
            if (fetched.isNotEmpty()) {
                catalogPage = nextPage
                // Skip products already in the list so no product id appears twice
                val alreadySeen = _products.value.mapTo(HashSet()) { it.id }
                val newItems = fetched.filter { it.id !in alreadySeen }
                if (newItems.isNotEmpty()) _products.value = (_products.value + newItems).distinctBy { it.id }
                // A page that adds no new ids ends paging even if the server reports more, so
                // repeated pages cannot make load-more loop forever.
                _catalogHasMore.value = nextHasMore && newItems.isNotEmpty()
            } else {
                _catalogHasMore.value = false
            }
            _isLoading.value = false
        }
    }

    fun loadLocalProducts() {
        viewModelScope.launch {
            _products.value = productRepository.getLocalProducts()
        }
    }

    fun searchProducts(query: String) {
        viewModelScope.launch { productRepository.search(query, language.value).collect { _products.value = it } }
    }

    fun loadRecentSearches() {
        viewModelScope.launch { _recentSearches.value = preferencesManager.getRecentSearches() }
    }

    fun clearRecentSearches() {
        viewModelScope.launch { preferencesManager.clearRecentSearches(); _recentSearches.value = emptyList() }
    }

    fun loadSearchSuggestions(query: String) {
        // Debounce: cancel the pending request and wait 280 ms before fetching suggestions
        suggestJob?.cancel()
        val trimmed = query.trim()
        // Queries under two characters after trimming clear suggestions and fetch nothing; the
        // pending job is already cancelled above.
        if (trimmed.length < 2) {
            _searchSuggestions.value = emptyList()
            return
        }
        suggestJob = viewModelScope.launch {
            // Cancelling this job during the delay drops the request, so only the last query typed
            // within 280 ms reaches the repository.
            kotlinx.coroutines.delay(280)
            _searchSuggestions.value = productRepository.searchSuggestions(trimmed, langCode = language.value)
        }
    }

    fun clearSearchSuggestions() {
        _searchSuggestions.value = emptyList()
    }
}
