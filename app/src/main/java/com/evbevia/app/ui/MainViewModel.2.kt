package com.evbevia.app.ui

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evbevia.app.R
import com.evbevia.app.data.local.PreferencesManager
import com.evbevia.app.data.remote.ApiEndpointManager
import com.evbevia.app.data.repository.CartRepository
import com.evbevia.app.data.repository.PharmWebRepository
import com.evbevia.app.domain.model.CartItem
import com.evbevia.app.worker.CartReminderWorker
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

class MainViewModel(
    private val preferencesManager: PreferencesManager,
    pharmWebRepository: PharmWebRepository,
    private val cartRepository: CartRepository,
    private val apiEndpoints: ApiEndpointManager,
    private val okHttpClient: OkHttpClient,
    private val appContext: Context,
) : ViewModel() {

    fun setCatalogGridView(grid: Boolean) {
        viewModelScope.launch {
            preferencesManager.setCatalogGridView(grid)
        }
    }

    /**
     * Runs during construction, before the flows below exist; it reads preferences synchronously
     * because a flow would not have a value yet.
     */
    private val _language = MutableStateFlow(initialLanguage())
    val language = _language.asStateFlow()

    /**
     * Eagerly started with true so settings screens read a value before the preference loads.
     */
    val notificationsEnabled = preferencesManager.notificationsEnabled
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val cartReminderEnabled = preferencesManager.cartReminderEnabled
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    private fun initialLanguage(): String {
        // A saved choice wins over the per-app locale, which in turn wins over the device locale.
        preferencesManager.getLanguageSyncOrNull()?.let { return it }
        val locale = AppCompatDelegate.getApplicationLocales().get(0)
        // Only "fa" and "en" are accepted from the per-app locale; any other tag falls through to
        // the device language.
        val tag = locale?.language?.takeIf { it == "fa" || it == "en" }
        return tag ?: deviceLanguage()
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferencesManager.setNotificationsEnabled(enabled)
        }
    }

    fun setCartReminderEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferencesManager.setCartReminderEnabled(enabled)
        }
    }

    fun setLanguage(lang: String) {
        viewModelScope.launch { applyLanguage(lang, repository) }
    }

    /**
     * tryEmit drops a message when four are already buffered and no collector is waiting, so
     * snackbar text can be lost rather than block the caller.
     */
    private val _snackbarMessage = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val snackbarMessage = _snackbarMessage.asSharedFlow()

    private fun deviceLanguage(): String {
        val tag = appContext.resources.configuration.locales[0]?.language
        // Anything other than Persian, including a missing locale, resolves to "en".
        return if (tag?.equals("fa", ignoreCase = true) == true) "fa" else "en"
    }

    fun clearCart() {
        viewModelScope.launch {
            // Snapshot the ids first so removals during the loop do not change the list being
            // iterated.
            val ids = _cartItems.value.map { it.id }
            // An empty cart shows no message and leaves the reminder worker as it is.
            if (ids.isEmpty()) return@launch
            ids.forEach { cartRepository.removeFromCart(it) }
            refreshCart()
            // The reminder is cancelled only after the cart has been emptied and refreshed.
            CartReminderWorker.cancel(appContext)
            showMessage(text(R.string.cart_cleared))
        }
    }

    val products = _products.asStateFlow()
    val productDetail = _productDetail.asStateFlow()
    val isFavorite = _isFavorite.asStateFlow()
    val reviews = _reviews.asStateFlow()
    private val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())
    val cartItems = _cartItems.asStateFlow()
    val user = _user.asStateFlow()
    val orders = _orders.asStateFlow()
    val isLoading = _isLoading.asStateFlow()
    val isRefreshing = _isRefreshing.asStateFlow()
    val error = _error.asStateFlow()
    val authLoading = _authLoading.asStateFlow()
    val authError = _authError.asStateFlow()
    val appConfig = _appConfig.asStateFlow()
    val groups = _groups.asStateFlow()
    val featuredProducts = _featuredProducts.asStateFlow()
    val favoriteProducts = _favoriteProducts.asStateFlow()
    val searchSuggestions = _searchSuggestions.asStateFlow()
    val recentSearches = _recentSearches.asStateFlow()
    val recentlyViewed = _recentlyViewed.asStateFlow()
    val checkoutSummary = _checkoutSummary.asStateFlow()
    val cryptoPayment = _cryptoPayment.asStateFlow()
    val paymentLoading = _paymentLoading.asStateFlow()
    val paymentError = _paymentError.asStateFlow()
    val paymentConfirming = _paymentConfirming.asStateFlow()
    val paymentStatusMessage = _paymentStatusMessage.asStateFlow()
    val paymentPaid = _paymentPaid.asStateFlow()
    val catalogHasMore = _catalogHasMore.asStateFlow()
    val isInitialized = _isInitialized.asStateFlow()
    val initStatus = _initStatus.asStateFlow()

    fun showMessage(message: String) {
        _snackbarMessage.tryEmit(message)
    }

    fun getHttpClient(): OkHttpClient = okHttpClient

    fun activeBaseUrl(): String = apiEndpoints.baseUrl()

    // Group keys may carry a "_groups"/"_Groups" suffix; compare with and without it.
    private fun productMatchesGroup(productGroup: String, selected: String): Boolean {
        // A blank key on either side never matches, even another blank key.
        if (productGroup.isBlank() || selected.isBlank()) return false
        if (productGroup.equals(selected, ignoreCase = true)) return true
        // Only one suffix is stripped per call order: "_groups" first, then "_Groups", so
        // "x_groups" and "X" compare equal.
        val productNormalized = productGroup.removeSuffix("_groups").removeSuffix("_Groups")
        val selectedNormalized = selected.removeSuffix("_groups").removeSuffix("_Groups")
        return productNormalized.equals(selectedNormalized, ignoreCase = true)
    }
}
