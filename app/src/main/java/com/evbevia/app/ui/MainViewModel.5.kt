package com.evbevia.app.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evbevia.app.R
import com.evbevia.app.data.remote.dto.ReviewDto
import com.evbevia.app.data.repository.CartRepository
import com.evbevia.app.data.repository.ProductRepository
import com.evbevia.app.domain.model.Product
import com.evbevia.app.domain.model.ProductDetail
import com.evbevia.app.worker.CartReminderWorker
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MainViewModel(
    private val appContext: Context,
    private val productRepository: ProductRepository,
    private val cartRepository: CartRepository
) : ViewModel() {
    private val _isLoading = MutableStateFlow(false)
    private var currentGroupFilter: String? = null

    private val _products = MutableStateFlow<List<Product>>(emptyList())
    private val _productDetail = MutableStateFlow<ProductDetail?>(null)
    private val _catalogHasMore = MutableStateFlow(false)
    private val _reviews = MutableStateFlow<List<ReviewDto>>(emptyList())
    private val _isFavorite = MutableStateFlow(false)
    val isFavorite: StateFlow<Boolean> = _isFavorite.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    private val _recentlyViewed = MutableStateFlow<List<Product>>(emptyList())
    private var catalogPage = 1

    fun loadCatalog(group: String? = null) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            // The group and page are reset before loading so later paging uses this filter.
            currentGroupFilter = group
            catalogPage = 1

            // Remote and local loads run concurrently; both are awaited before the merge, so the
            // list is published once.
            val catalogTask = async { loadCataloguePage(pages = 1, group = group) }
            val localTask = async { loadLocalCatalog(group) }
            var (remote, more) = catalogTask.await()
            val localProducts = localTask.await()
            // Local products are narrowed to the group only when remote results exist; with no
            // remote results the local list is used unfiltered.
            val localOnly = if (group != null && remote.isNotEmpty()) {
                localProducts.filter { productMatchesGroup(it.group, group) }
            } else {
                localProducts
            }
            // Merge the remote page with locally stored products, dropping duplicate ids
            val combined = when {
                // Remote items come first, so distinctBy keeps the remote copy when a local
                // product has the same id.
                group != null && remote.isNotEmpty() -> (remote + localOnly).distinctBy { it.id }
                group != null && localProducts.isNotEmpty() -> localProducts.distinctBy { it.id }
                // With no group, the remote page wins when it is at least as large as the local
                // list; otherwise the local list replaces it.
                remote.isNotEmpty() && localProducts.size <= remote.size -> remote
                remote.isEmpty() -> localProducts.distinctBy { it.id }
                remote.isNotEmpty() && localProducts.isNotEmpty() && group == null -> localProducts.distinctBy { it.id }
                else -> remote
            }

            _products.value = combined
            // More pages are offered only when the remote page is non-empty and the merge added at
            // most five local extras; e.g. 20 remote plus 6 new local ids gives 26 > 25, so paging
            // stops.
            _catalogHasMore.value = more && (remote.isNotEmpty() && combined.size <= remote.size + 5) && combined.isNotEmpty()
            // Paging restarts from page 1 whenever local data dominates, so a later page request
            // does not continue from a list that was not built from remote pages.
            if (remote.isEmpty() || combined.size > remote.size + 5) {
                catalogPage = 1
            }
            _isLoading.value = false
        }
    }

    fun loadProductDetail(productId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            _productDetail.value = productRepository.getProductDetail(productId, language.value)
            _reviews.value = productRepository.getReviews(productId)
            _isFavorite.value = productRepository.isFavorite(productId)
            // A null detail means the product was not found; only found products are tracked as
            // recently viewed.
            if (_productDetail.value == null) {
                _error.value = text(R.string.no_products)
            } else {
                productRepository.trackRecentlyViewed(productId)
                loadRecentlyViewed()
            }
            _isLoading.value = false
        }
    }

    fun loadRecentlyViewed() {
        viewModelScope.launch {
            _recentlyViewed.value = productRepository.getRecentlyViewedProducts(12)
        }
    }

    fun clearRecentlyViewed() {
        viewModelScope.launch {
            productRepository.clearRecentlyViewed()
            _recentlyViewed.value = emptyList()
            showMessage(text(R.string.recent_views_cleared))
        }
    }

    fun clearProductDetail() {
        // Clearing resets the favorite flag so the next detail screen does not show a stale state.
        _productDetail.value = null
        _reviews.value = emptyList()
        _isFavorite.value = false
    }

    fun toggleFavorite(productId: String) {
        viewModelScope.launch {
            _isFavorite.value = productRepository.toggleFavorite(productId)
            loadFavorites()
        }
    }

    fun addToCart(productId: String, quantity: Int = 1, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            // Quantity is clamped to 1..99, so zero or negative requests still add one item.
            val result = cartRepository.addToCart(productId, quantity.coerceIn(1, 99))
            result.onSuccess {
                refreshCart()
                // The reminder is scheduled only after a successful add.
                CartReminderWorker.schedule(appContext)
                onSuccess()
            }.onFailure { error ->
                _error.value = error.message
            }
        }
    }

    fun updateCartQuantity(productId: String, quantity: Int) {
        viewModelScope.launch {
            cartRepository.updateQuantity(productId, quantity)
            refreshCart()
        }
    }
}
