/*
 * Holds the app's shared UI state as StateFlows and turns UI calls into repository work launched
 * in viewModelScope. Preference-backed flows are shared eagerly with fixed defaults, while the
 * private and internal MutableStateFlows are written only by the methods that own each feature:
 * catalog, search, product detail, cart, profile, checkout, payment and auth. Before the other
 * calls, the UI is expected to call initialize once, which picks an endpoint, bootstraps the
 * session, loads settings and the catalog, then sets isInitialized and starts the reconnect
 * watcher. Most methods launch a coroutine and return at once. Failures land in _error, _authError
 * or _paymentError, and short notices go out through the snackbar flow.
 */
package com.evbevia.app.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evbevia.app.R
import com.evbevia.app.data.local.PreferencesManager
import com.evbevia.app.data.remote.ApiEndpointManager
import com.evbevia.app.data.remote.CookieSyncManager
import com.evbevia.app.data.remote.DeviceFpHolder
import com.evbevia.app.data.remote.MobileApiProbe
import com.evbevia.app.data.remote.dto.ReviewDto
import com.evbevia.app.data.repository.ApiException
import com.evbevia.app.data.repository.AuthRepository
import com.evbevia.app.data.repository.CartRepository
import com.evbevia.app.data.repository.ConfigRepository
import com.evbevia.app.data.repository.OrderRepository
import com.evbevia.app.data.repository.PaymentRepository
import com.evbevia.app.data.repository.ProductRepository
import com.evbevia.app.data.repository.RegistrationResult
import com.evbevia.app.domain.model.AppConfig
import com.evbevia.app.domain.model.CartItem
import com.evbevia.app.domain.model.CheckoutSummary
import com.evbevia.app.domain.model.CryptoPaymentInfo
import com.evbevia.app.domain.model.MedicineGroup
import com.evbevia.app.domain.model.Order
import com.evbevia.app.domain.model.Product
import com.evbevia.app.domain.model.ProductDetail
import com.evbevia.app.domain.model.UserProfile
import com.evbevia.app.util.NetworkMonitor
import com.evbevia.app.util.UiStrings
import com.evbevia.app.worker.CartReminderWorker
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * The constructor receives the repositories, endpoint, probe and cookie helpers that the methods
 * below call; appContext is used to read the device locale and to schedule or cancel cart
 * reminders.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    @ApplicationContext internal val appContext: Context,
    internal val authRepository: AuthRepository,
    internal val configRepository: ConfigRepository,
    internal val productRepository: ProductRepository,
    internal val cartRepository: CartRepository,
    private val orderRepository: OrderRepository,
    private val paymentRepository: PaymentRepository,
    internal val preferencesManager: PreferencesManager,
    internal val deviceFpHolder: DeviceFpHolder,
    internal val cookieSyncManager: CookieSyncManager,
    private val mobileApiProbe: MobileApiProbe,
    private val okHttpClient: OkHttpClient,
    private val apiEndpoints: ApiEndpointManager,
    networkMonitor: NetworkMonitor
) : ViewModel() {
    /**
     * Resolves UI text through UiStrings with optional format arguments, so every status, error
     * and snackbar string built in this class goes through that lookup rather than appContext
     * resources.
     */
    internal fun text(id: Int, vararg args: Any): String = UiStrings.get(id, *args)

    /**
     * Collection starts immediately, and the flow reports online (true) until the monitor's first
     * value arrives; startReconnectWatcher relies on this flow to spot offline-to-online changes.
     */
    val isOnline = networkMonitor.isOnline()
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * Eager sharing exposes false until the stored value loads, so reading .value right after
     * construction gives the default, not the saved flag; the same holds for the other preference
     * flows below.
     */
    val permissionsGranted: StateFlow<Boolean> = preferencesManager.permissionsGranted
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val onboardingSeen: StateFlow<Boolean> = preferencesManager.onboardingSeen
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Set from MobileApiProbe during initialize and clearNativeCatalogPreference; it stays false
     * before either has run.
     */
    private val _usesNativeApi = MutableStateFlow(false)
    val usesNativeApi: StateFlow<Boolean> = _usesNativeApi.asStateFlow()

    val isLoggedIn = preferencesManager.isLoggedIn.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    val biometricUnlockEnabled = preferencesManager.biometricUnlockEnabled
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Reads as "system" until the stored theme mode is emitted.
     */
    val themeMode = preferencesManager.themeMode
        .stateIn(viewModelScope, SharingStarted.Eagerly, "system")

    val catalogGridView = preferencesManager.catalogGridView
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)
    val notificationsEnabled = preferencesManager.notificationsEnabled
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)
    val cartReminderEnabled = preferencesManager.cartReminderEnabled
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)
    /**
     * Seeded synchronously by initialialLanguage so the early reads in initialize (language
     * cookie, needsSync, catalog sync) already have a language before the stored flow emits.
     */
    val language = preferencesManager.language
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialLanguage())

    /**
     * With no replay and one extra buffer slot, tryEmit never suspends: a message sent while
     * nobody collects is dropped, and one sent while the single slot is still full is lost too.
     */
    private val _snackbarMessage = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val snackbarMessage = _snackbarMessage.asSharedFlow()

    /**
     * The list the catalog and search screens show; loadCatalog, loadMoreCatalog, searchProducts
     * and loadLocalProducts each replace or extend it, so whichever coroutine finishes last
     * decides what is shown.
     */
    internal val _products = MutableStateFlow<List<Product>>(emptyList())
    val products = _products.asStateFlow()

    private val _productDetail = MutableStateFlow<ProductDetail?>(null)
    val productDetail = _productDetail.asStateFlow()

    private val _isFavorite = MutableStateFlow(false)
    val isFavorite = _isFavorite.asStateFlow()

    private val _reviews = MutableStateFlow<List<ReviewDto>>(emptyList())
    val reviews = _reviews.asStateFlow()

    /**
     * Replaced either by a fresh getCart read or by the list the repository returns after an
     * update or removal.
     */
    internal val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())
    val cartItems = _cartItems.asStateFlow()

    private val _user = MutableStateFlow<UserProfile?>(null)
    val user = _user.asStateFlow()

    private val _orders = MutableStateFlow<List<Order>>(emptyList())
    val orders = _orders.asStateFlow()

    /**
     * Shared by catalog, search and product-detail loads, and also checked by loadMoreCatalog, so
     * any running load blocks paging until it finishes.
     */
    internal val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    internal val _isRefreshing = MutableStateFlow(false)
    val isRefreshing = _isRefreshing.asStateFlow()

    /**
     * Holds the last catalog, cart or detail failure message; most loaders clear it before
     * starting.
     */
    internal val _error = MutableStateFlow<String?>(null)
    val error = _error.asStateFlow()

    private val _authLoading = MutableStateFlow(false)
    val authLoading = _authLoading.asStateFlow()

    private val _authError = MutableStateFlow<String?>(null)
    val authError = _authError.asStateFlow()

    internal val _appConfig = MutableStateFlow(AppConfig())
    val appConfig = _appConfig.asStateFlow()

    /**
     * Filled by refreshHome, sorted by productCount with the largest group first.
     */
    internal val _groups = MutableStateFlow<List<MedicineGroup>>(emptyList())
    val groups = _groups.asStateFlow()

    internal val _featuredProducts = MutableStateFlow<List<Product>>(emptyList())
    val featuredProducts = _featuredProducts.asStateFlow()

    /** Products the user has favorited. */
    private val _favoriteProducts = MutableStateFlow<List<Product>>(emptyList())
    val favoriteProducts = _favoriteProducts.asStateFlow()

    /**
     * Filled by the debounced loadSearchSuggestions and emptied whenever the query is blank,
     * shorter than two characters, or explicitly cleared.
     */
    internal val _searchSuggestions = MutableStateFlow<List<String>>(emptyList())
    val searchSuggestions = _searchSuggestions.asStateFlow()

    internal val _recentSearches = MutableStateFlow<List<String>>(emptyList())
    val recentSearches = _recentSearches.asStateFlow()

    /** Most recently viewed products. */
    private val _recentlyViewed = MutableStateFlow<List<Product>>(emptyList())
    val recentlyViewed = _recentlyViewed.asStateFlow()

    /**
     * Replaced whole by each checkout, coupon, wallet or shipping call; applyCoupon reads it to
     * choose the subtotal it sends.
     */
    private val _checkoutSummary = MutableStateFlow<CheckoutSummary?>(null)
    val checkoutSummary = _checkoutSummary.asStateFlow()

    /**
     * Payment details for the current order; refreshPaymentStatus patches status fields only while
     * this is non-null.
     */
    private val _cryptoPayment = MutableStateFlow<CryptoPaymentInfo?>(null)
    val cryptoPayment = _cryptoPayment.asStateFlow()

    /**
     * _paymentLoading covers reading checkout or payment data, while _paymentConfirming covers
     * order creation and payment confirmation, so the UI can show the two separately.
     */
    private val _paymentLoading = MutableStateFlow(false)
    val paymentLoading = _paymentLoading.asStateFlow()

    private val _paymentError = MutableStateFlow<String?>(null)
    val paymentError = _paymentError.asStateFlow()

    private val _paymentConfirming = MutableStateFlow(false)
    val paymentConfirming = _paymentConfirming.asStateFlow()

    private val _paymentStatusMessage = MutableStateFlow<String?>(null)
    val paymentStatusMessage = _paymentStatusMessage.asStateFlow()

    /** True when the user's payment has been confirmed. */
    private val _paymentPaid = MutableStateFlow(false)
    val paymentPaid = _paymentPaid.asStateFlow()

    /**
     * Starts true so the first loadMoreCatalog may try page 2; syncCatalog, loadMoreCatalog and
     * loadCatalog clear or recompute it.
     */
    internal val _catalogHasMore = MutableStateFlow(true)
    val catalogHasMore = _catalogHasMore.asStateFlow()

    private val _isInitialized = MutableStateFlow(false)
    val isInitialized = _isInitialized.asStateFlow()

    /**
     * Progress text that initialize moves through connecting, loading settings, syncing products
     * and ready.
     */
    private val _initStatus = MutableStateFlow(text(R.string.initializing))
    val initStatus = _initStatus.asStateFlow()

    /**
     * The last page merged into _products; loadCatalog and syncCatalog reset it to 1, and
     * loadMoreCatalog advances it only when a page returns items.
     */
    internal var catalogPage = 1
    /**
     * The group of the last loadCatalog call, reused by paging, blank searches and
     * clearNativeCatalogPreference so they stay on the same group.
     */
    internal var currentGroupFilter: String? = null
    /**
     * These two flags make initialize and startReconnectWatcher do their work at most once per
     * ViewModel instance.
     */
    private var initStarted = false
    private var reconnectWatcherStarted = false
    /**
     * The pending debounced suggestion fetch; each new call to loadSearchSuggestions cancels it.
     */
    private var suggestJob: Job? = null

    /**
     * Each preference setter below only writes storage; the matching StateFlow above changes once
     * the stored flow emits the new value.
     */
    fun setBiometricUnlockEnabled(enabled: Boolean) {
        viewModelScope.launch { preferencesManager.setBiometricUnlockEnabled(enabled) }
    }

    fun setThemeMode(mode: String) {
        viewModelScope.launch { preferencesManager.setThemeMode(mode) }
    }

    fun setCatalogGridView(grid: Boolean) {
        viewModelScope.launch {
            preferencesManager.setCatalogGridView(grid)
        }
    }

    /**
     * Picks the language in order: the synchronously cached value, then the first app locale if it
     * is "fa" or "en", then deviceLanguage. For example, an app locale of "de" falls through to
     * the device locale.
     */
    private fun initialLanguage(): String {
        preferencesManager.getLanguageSyncOrNull()?.let { return it }
        val locale = AppCompatDelegate.getApplicationLocales().get(0)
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
        viewModelScope.launch { setLanguageInternal(lang) }
    }

    /**
     * Only a first system locale with language "fa" (in any letter case) maps to "fa"; every other
     * value, including a missing locale, becomes "en".
     */
    private fun deviceLanguage(): String {
        val tag = appContext.resources.configuration.locales[0]?.language
        return if (tag?.equals("fa", ignoreCase = true) == true) "fa" else "en"
    }

    /**
     * Removes items one at a time and ignores each removal's result; the following refreshCart
     * reloads what the repository still holds. An empty cart returns early, so no reminder is
     * cancelled and no message is shown.
     */
    fun clearCart() {
        viewModelScope.launch {
            val ids = _cartItems.value.map { it.id }
            if (ids.isEmpty()) return@launch
            ids.forEach { cartRepository.removeFromCart(it) }
            refreshCart()
            CartReminderWorker.cancel(appContext)
            showMessage(text(R.string.cart_cleared))
        }
    }

    /**
     * Non-suspending, so it can be called from callbacks; the buffer rules on _snackbarMessage
     * decide whether the message is delivered.
     */
    fun showMessage(message: String) {
        _snackbarMessage.tryEmit(message)
    }

    /**
     * Hands out the same injected client instance rather than building a new one.
     */
    fun getHttpClient(): OkHttpClient = okHttpClient

    /**
     * Returns whatever base URL ApiEndpointManager currently holds, which the endpoint selection
     * in initialize may have changed.
     */
    fun activeBaseUrl(): String = apiEndpoints.baseUrl()

    // Group keys may carry a "_groups"/"_Groups" suffix; compare with and without it.
    private fun productMatchesGroup(productGroup: String, selected: String): Boolean {
        // Blank keys never match, not even two blank keys.
        if (productGroup.isBlank() || selected.isBlank()) return false
        if (productGroup.equals(selected, ignoreCase = true)) return true
        // Example: "Vitamins_groups" against "vitamins" fails the direct check, then normalises to
        // "Vitamins" and "vitamins" and matches ignoring case.
        val productNormalized = productGroup.removeSuffix("_groups").removeSuffix("_Groups")
        val selectedNormalized = selected.removeSuffix("_groups").removeSuffix("_Groups")
        return productNormalized.equals(selectedNormalized, ignoreCase = true)
    }

    /**
     * Later calls return at once because the flag is set before the coroutine is launched.
     */
    fun initialize() {
        if (initStarted) return
        initStarted = true

        viewModelScope.launch {
            // Copies any stored language override into the synchronous language cache before any
            // network call is made.
            preferencesManager.getLanguageOverride()?.let { preferencesManager.cacheLanguageSync(it) }
            _initStatus.value = text(R.string.connecting_server)
            // A failed endpoint selection is swallowed, and startup continues with whichever
            // endpoint ApiEndpointManager already has.
            runCatching { apiEndpoints.selectBestEndpoint(forceRefresh = true) }
            // Runs after endpoint selection and before bootstrapSession, so the language cookie is
            // in place when the session is set up.
            cookieSyncManager.applyLanguage(language.value)
            authRepository.bootstrapSession()
            _initStatus.value = text(R.string.loading_settings)
            // coroutineScope waits for every child launched inside startInitialJobs before the
            // status moves on to product syncing.
            coroutineScope { startInitialJobs(this) }
            _initStatus.value = text(R.string.syncing_products)
            // Here the probe result only changes the status text and the usesNativeApi flag; the
            // sync call is the same either way.
            val useMobileApi = mobileApiProbe.isMobileApiAvailable()
            _usesNativeApi.value = useMobileApi
            val needSync = productRepository.needsSync(language.value)
            if (needSync) {
                _initStatus.value = if (useMobileApi) text(R.string.loading_products_server) else text(R.string.loading_products)
                // syncCatalog launches its own coroutine, so initialize does not wait for the
                // download, and the ready status may appear before the products arrive.
                syncCatalog(showRefreshing = false)
            } else {
                // loadLocalProducts also launches separately; the check below reads the repository
                // directly instead of waiting for _products.
                loadLocalProducts()
                // Force a full resync when too many cached products have no group.
                val local = productRepository.getLocalProducts()
                // Example: 100 cached products with 40 blank groups gives 0.40, above 0.35, so the
                // sync time is zeroed and a full sync starts; 30 blank gives 0.30 and the cache is
                // kept. An empty cache gives 0 and never resyncs here.
                val missingCount = local.count { it.group.isBlank() }
                val missingRatio = if (local.isEmpty()) 0f else missingCount.toFloat() / local.size
                if (missingRatio > 0.35f) {
                    preferencesManager.setLastCatalogSync(0L)
                    syncCatalog(showRefreshing = false)
                }
            }
            // Each of these launches separately and is not awaited, so _isInitialized becomes true
            // while favorites, recents, profile and cart may still be loading.
            loadFavorites()
            loadRecentlyViewed()
            loadRecentSearches()
            refreshProfile()
            refreshCart()
            _initStatus.value = text(R.string.ready)
            _isInitialized.value = true
            // Because the watcher starts only here, a reconnect during startup triggers no extra
            // work.
            startReconnectWatcher()
        }
    }

    private fun startReconnectWatcher() {
        if (reconnectWatcherStarted) return
        reconnectWatcherStarted = true
        viewModelScope.launch {
            // A StateFlow hands its current value to a new collector first; since wasOnline starts
            // from that same value, the first emission never counts as a reconnect, and only a
            // false-to-true change does.
            var wasOnline = isOnline.value
            isOnline.collect { online ->
                if (online && !wasOnline) {
                    // The reconnect work runs in a child launch so the collector keeps receiving
                    // network changes; two quick reconnects can therefore run this block at the
                    // same time.
                    launch {
                        cookieSyncManager.applyLanguage(language.value)
                        authRepository.bootstrapSession()
                        refreshProfile()
                        refreshCart()
                        syncCatalog(showRefreshing = false)
                    }
                }
                wasOnline = online
            }
        }
    }

    /**
     * Unlike syncCatalog, this calls the repository sync directly and waits for it, so the
     * refreshing flag stays up until the catalog, groups and featured lists are read; it does not
     * zero the last sync time first.
     */
    fun refreshHome() {
        viewModelScope.launch {
            _isRefreshing.value = true
            _error.value = null
            val catalogResult = productRepository.syncCatalog(language.value)
            if (catalogResult.isSuccess) loadLocalProducts()
            // A failed sync keeps the current list and shows the exception message, which may be
            // null, while groups and featured items are still fetched.
            catalogResult.exceptionOrNull()?.let { _error.value = it.message }
            _groups.value = configRepository.getGroups(language.value).sortedByDescending { it.productCount }
            _featuredProducts.value = configRepository.getFeatured(language.value)
            loadFavorites()
            loadRecentlyViewed()
            _isRefreshing.value = false
        }
    }

    fun loadFavorites() {
        viewModelScope.launch {
            _favoriteProducts.value = productRepository.getFavoriteProducts()
        }
    }

    fun setPermissionsGranted() {
        viewModelScope.launch {
            preferencesManager.setPermissionsGranted(true)
        }
    }


    // ── Permission prompt ──
    fun refreshPermissionsFromSystem(context: Context) {
        // Only the notification permission on Android 13 (TIRAMISU) and later is checked. On older
        // versions the list is empty, all() returns true and the flag is stored as granted. The
        // flag is overwritten either way, so a revoked permission turns it back to false.
        viewModelScope.launch {
            val required = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                listOf(Manifest.permission.POST_NOTIFICATIONS)
            else emptyList()
            val allGranted = required.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
            preferencesManager.setPermissionsGranted(allGranted)
            // Re-register the device fingerprint; failures are ignored
            runCatching {
                authRepository.registerDeviceFp(deviceFpHolder.fingerprint, language.value)
            }
        }
    }

    // ── Catalog ──
    fun completeOnboarding() {
        viewModelScope.launch { preferencesManager.setOnboardingSeen(true) }
    }

    /**
     * On success the list is reloaded from local storage and paging stops; on failure the previous
     * list stays and the error falls back to load_error when the exception has no message.
     */
    fun syncCatalog(showRefreshing: Boolean = true) {
        viewModelScope.launch {
            if (showRefreshing) _isRefreshing.value = true
            _error.value = null
            // A sync the user asks for downloads even a fresh catalog: marking it stale gets past
            // the repository's six-hour check. Start and reconnect keep the check.
            if (showRefreshing) preferencesManager.setLastCatalogSync(0L)
            // Paging restarts from page 1 before the sync, whatever its result.
            catalogPage = 1
            val r = productRepository.syncCatalog(language.value)
            if (r.isSuccess) {
                loadLocalProducts()
                _catalogHasMore.value = false
            }
            r.exceptionOrNull()?.let { _error.value = it.message ?: text(R.string.load_error) }
            if (showRefreshing) _isRefreshing.value = false
        }
    }

    fun loadMoreCatalog() {
        // Returns without work while any load is running or once paging has ended.
        if (_isLoading.value || !_catalogHasMore.value) return
        viewModelScope.launch {
            _isLoading.value = true
            // Example: with catalogPage at 1, page 2 is requested; if 20 items come back and 5 are
            // already shown, 15 are appended and catalogPage becomes 2.
            val nextPage = catalogPage + 1
            val (fetched, nextHasMore) = productRepository.fetchCatalogPage(nextPage, group = currentGroupFilter, lang = language.value)
            if (fetched.isNotEmpty()) {
                catalogPage = nextPage
                // Skip products already in the list so no product id appears twice
                val alreadySeen = _products.value.mapTo(HashSet()) { it.id }
                val newItems = fetched.filter { it.id !in alreadySeen }
                if (newItems.isNotEmpty()) _products.value = (_products.value + newItems).distinctBy { it.id }
                // A page made only of ids already shown ends paging even when the repository
                // reports more, so a server that keeps returning the same page cannot keep paging
                // alive.
                _catalogHasMore.value = nextHasMore && newItems.isNotEmpty()
            } else {
                // An empty page ends paging, and catalogPage stays where it was.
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

    /**
     * A blank query clears suggestions and reloads the catalog for the current group instead of
     * searching. Otherwise the query is saved to recent searches, that list is read back, and the
     * remote results replace _products outright without merging in catalog items.
     */
    fun searchProducts(query: String) {
        viewModelScope.launch {
            if (query.isBlank()) {
                _searchSuggestions.value = emptyList()
                loadCatalog(currentGroupFilter)
                return@launch
            }
            _isLoading.value = true
            preferencesManager.addRecentSearch(query)
            _recentSearches.value = preferencesManager.getRecentSearches()
            _products.value = productRepository.searchRemote(query, language.value)
            _isLoading.value = false
        }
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
        // Example: " a" trims to "a" and clears suggestions; "ab " trims to "ab" and fetches
        // suggestions unless another call cancels it within 280 ms.
        if (trimmed.length < 2) {
            _searchSuggestions.value = emptyList()
            return
        }
        suggestJob = viewModelScope.launch {
            // delay is cancellable, so cancelling suggestJob during the wait stops the request
            // before it is sent.
            kotlinx.coroutines.delay(280)
            _searchSuggestions.value = productRepository.searchSuggestions(trimmed, lang = language.value)
        }
    }

    fun clearSearchSuggestions() {
        _searchSuggestions.value = emptyList()
    }

    /**
     * Forgets the cached answer that the shop's mobile API is unavailable, asks again and reloads
     * the catalog through whichever source now applies.
     */
    fun clearNativeCatalogPreference() {
        viewModelScope.launch {
            mobileApiProbe.invalidate()
            _usesNativeApi.value = mobileApiProbe.isMobileApiAvailable()
            loadCatalog(currentGroupFilter)
        }
    }

    /**
     * Switching groups resets paging to page 1 and records the group, so later paging and reloads
     * use it.
     */
    fun loadCatalog(group: String? = null) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            currentGroupFilter = group
            catalogPage = 1

            // Both async children run inside this coroutine, so the remote page and the local read
            // proceed together instead of one after the other.
            val catalogTask = async { loadPageDeferred(group) }
            val localTask = async { loadLocalDeferred(group) }
            var (remote, more) = catalogTask.await()
            val localProducts = localTask.await()
            // Local items are filtered with productMatchesGroup only when a group is selected and
            // the server sent a page; otherwise they are used as returned.
            val localOnly = if (group != null && remote.isNotEmpty()) {
                localProducts.filter { productMatchesGroup(it.group, group) }
            } else {
                localProducts
            }
            // Merge the remote page with locally stored products, dropping duplicate ids
            val combined = when {
                group != null && remote.isNotEmpty() -> (remote + localOnly).distinctBy { it.id }
                group != null && localProducts.isNotEmpty() -> localProducts.distinctBy { it.id }
                remote.isNotEmpty() && localProducts.size <= remote.size -> remote
                remote.isEmpty() -> localProducts.distinctBy { it.id }
                remote.isNotEmpty() && localProducts.isNotEmpty() && group == null -> localProducts.distinctBy { it.id }
                else -> remote
            }

            _products.value = combined
            // Paging stays on only if the server reports more, sent items, and the merge added at
            // most five products. Example: 20 remote merged to 24 keeps paging; merged to 30 turns
            // it off and resets catalogPage to 1.
            _catalogHasMore.value = more && (remote.isNotEmpty() && combined.size <= remote.size + 5) && combined.isNotEmpty()
            if (remote.isEmpty() || combined.size > remote.size + 5) {
                catalogPage = 1
            }
            _isLoading.value = false
        }
    }

    /**
     * Detail, reviews and favorite state are fetched in sequence. A null detail sets the
     * no_products message and skips recent-view tracking, while reviews and favorite state are
     * still written.
     */
    fun loadProductDetail(productId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            _productDetail.value = productRepository.getProductDetail(productId, language.value)
            _reviews.value = productRepository.getReviews(productId)
            _isFavorite.value = productRepository.isFavorite(productId)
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
            // Requests 12 recently viewed products from the repository.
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

    /**
     * Resets all three detail flows so the next product's screen starts empty rather than showing
     * the previous detail, reviews or favorite flag.
     */
    fun clearProductDetail() {
        _productDetail.value = null
        _reviews.value = emptyList()
        _isFavorite.value = false
    }

    /**
     * The flag takes the state the repository returns after toggling, rather than inverting the
     * local value.
     */
    fun toggleFavorite(productId: String) {
        viewModelScope.launch {
            _isFavorite.value = productRepository.toggleFavorite(productId)
            loadFavorites()
        }
    }

    /**
     * Quantity is clamped to 1..99 before sending: 0 becomes 1 and 150 becomes 99. onSuccess runs
     * before the cart reload finishes, because refreshCart launches its own coroutine.
     */
    fun addToCart(productId: String, quantity: Int = 1, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            val result = cartRepository.addToCart(productId, quantity.coerceIn(1, 99))
            result.onSuccess {
                refreshCart()
                CartReminderWorker.schedule(appContext)
                onSuccess()
            }.onFailure { error ->
                _error.value = error.message
            }
        }
    }

    fun updateCartQuantity(productId: String, quantity: Int) {
        viewModelScope.launch {
            // Zero or negative quantities mean removal, which runs in its own launched coroutine.
            if (quantity <= 0) {
                removeFromCart(productId)
                return@launch
            }
            cartRepository.updateCartQuantity(productId, quantity)
                .onSuccess { _cartItems.value = it }
                .onFailure { _error.value = it.message }
        }
    }

    fun removeFromCart(productId: String) {
        viewModelScope.launch {
            cartRepository.removeFromCart(productId)
                .onSuccess { _cartItems.value = it }
                .onFailure { _error.value = it.message }
        }
    }

    fun refreshCart() {
        viewModelScope.launch {
            _cartItems.value = cartRepository.getCart()
        }
    }

    /**
     * An invalid session clears the user and orders so the UI shows signed out; a valid one loads
     * the profile and then the orders in sequence.
     */
    fun refreshProfile() {
        viewModelScope.launch {
            if (!authRepository.validateSession()) {
                _user.value = null
                _orders.value = emptyList<Order>()
            } else {
                _user.value = authRepository.getProfile()
                _orders.value = orderRepository.getOrders()
            }
        }
    }

    /**
     * Unlike refreshProfile, an invalid session leaves the current orders untouched.
     */
    fun loadOrders() {
        viewModelScope.launch {
            if (authRepository.validateSession()) {
                _orders.value = orderRepository.getOrders()
            }
        }
    }

    /**
     * The result, which may be null, goes only to the callback and is not stored in any flow.
     */
    fun loadOrderDetail(orderId: String, onResult: (Order?) -> Unit = {}) {
        viewModelScope.launch {
            onResult(orderRepository.getOrderDetail(orderId))
        }
    }

    /**
     * A failure clears the summary as well as setting the error, so no earlier total stays on
     * screen.
     */
    fun loadCheckout() {
        viewModelScope.launch {
            _paymentLoading.value = true
            _paymentError.value = null
            paymentRepository.getCheckout(language.value)
                .onSuccess { _checkoutSummary.value = it }
                .onFailure {
                    _paymentError.value = it.message
                    _checkoutSummary.value = null
                }
            _paymentLoading.value = false
        }
    }

    /**
     * On success the new payment info replaces any earlier one, the paid flag resets, the cart and
     * orders reload and the cart reminder is cancelled before onSuccess receives the order id; on
     * failure only the error is set.
     */
    fun createCryptoOrder(currency: String, onSuccess: (String) -> Unit) {
        viewModelScope.launch {
            _paymentConfirming.value = true
            _paymentError.value = null
            paymentRepository.createOrder(currency)
                .onSuccess { info ->
                    _cryptoPayment.value = info
                    _paymentPaid.value = false
                    _paymentStatusMessage.value = info.message
                    refreshCart()
                    CartReminderWorker.cancel(appContext)
                    loadOrders()
                    onSuccess(info.orderId)
                }
                .onFailure { _paymentError.value = it.message }
            _paymentConfirming.value = false
        }
    }

    fun loadPaymentDetail(orderId: String) {
        viewModelScope.launch {
            _paymentLoading.value = true
            _paymentError.value = null
            paymentRepository.getPaymentDetail(orderId)
                .onSuccess { _cryptoPayment.value = it }
                .onFailure { _paymentError.value = it.message }
            _paymentLoading.value = false
            // The status refresh runs even when loading the detail failed; in that case it can
            // still change the paid flag and the status message.
            refreshPaymentStatus(orderId)
        }
    }


    /**
     * currency and note default to empty strings and are passed to the repository as they are.
     * Success refreshes the status so the paid flag follows the server.
     */
    fun confirmCryptoPayment(orderId: String, txHash: String, currency: String = "", note: String = "") {
        viewModelScope.launch {
            _paymentConfirming.value = true
            paymentRepository.confirmPayment(orderId, txHash, currency, note)
                .onSuccess { message ->
                    _paymentStatusMessage.value = message
                    showMessage(message)
                    refreshPaymentStatus(orderId)
                }
                .onFailure {
                    _paymentError.value = it.message
                    showMessage(it.message ?: text(R.string.payment_submit_error))
                }
            _paymentConfirming.value = false
        }
    }

    fun refreshPaymentStatus(orderId: String) {
        viewModelScope.launch {
            // A failed status request is ignored, and all payment flows keep their previous
            // values.
            paymentRepository.paymentStatus(orderId).onSuccess { status ->
                _paymentPaid.value = status.paid
                // copy on a null _cryptoPayment yields null, so status text is applied only to
                // payment info that has already loaded.
                if (status.statusDisplay.isNotBlank()) {
                    _cryptoPayment.value = _cryptoPayment.value?.copy(
                        status = status.status,
                        statusDisplay = status.statusDisplay,
                    )
                }
                // Example: "approved" uppercases to APPROVED and maps to payment_approved, while
                // an unknown value such as "ON_HOLD" is shown through the confirmation_status
                // template. Locale.ROOT keeps the uppercasing independent of the device locale.
                status.confirmationStatus?.let { confirmationStatus ->
                    _paymentStatusMessage.value = when (confirmationStatus.uppercase(Locale.ROOT)) {
                        "PENDING" -> text(R.string.confirmation_pending)
                        "APPROVED" -> text(R.string.payment_approved)
                        "REJECTED" -> text(R.string.confirmation_rejected)
                        else -> text(R.string.confirmation_status, confirmationStatus)
                    }
                }
            }
        }
    }

    /**
     * Resets only the payment flows; the checkout summary is kept.
     */
    fun clearPaymentState() {
        _cryptoPayment.value = null
        _paymentError.value = null
        _paymentStatusMessage.value = null
        _paymentPaid.value = false
    }

    // ── Checkout summary (coupons + wallet & shipping charges) ──────────
    fun applyCoupon(code: String) {
        viewModelScope.launch {
            _paymentLoading.value = true
            _paymentError.value = null
            // The coupon is priced against the summary's subtotal, falling back to its total, or
            // null when no checkout has loaded yet.
            val baseSubtotal = _checkoutSummary.value?.subtotalUsd
                ?: _checkoutSummary.value?.totalUsd
            paymentRepository.applyCoupon(code, baseSubtotal, language.value)
                .onSuccess { summary ->
                    _checkoutSummary.value = summary
                    // An empty code is shown when the returned summary carries no coupon.
                    showMessage(text(R.string.coupon_applied, summary.coupon?.code ?: ""))
                }
                .onFailure {
                    _paymentError.value = it.message
                    showMessage(it.message ?: text(R.string.coupon_apply_error))
                }
            _paymentLoading.value = false
        }
    }

    /**
     * On success the server's summary replaces the local one; on failure the previous summary
     * stays.
     */
    fun removeCoupon() {
        viewModelScope.launch {
            _paymentLoading.value = true
            paymentRepository.removeCoupon(language.value)
                .onSuccess { summary ->
                    _checkoutSummary.value = summary
                    showMessage(text(R.string.coupon_removed))
                }
                .onFailure {
                    _paymentError.value = it.message
                    showMessage(it.message ?: text(R.string.coupon_remove_error))
                }
            _paymentLoading.value = false
        }
    }

    /**
     * onReady runs only on success and after the new summary is stored, so the callback can read
     * the updated checkoutSummary.
     */
    fun prepareWalletCharge(amountUsd: Double, onReady: () -> Unit = {}) {
        viewModelScope.launch {
            _paymentLoading.value = true
            _paymentError.value = null
            paymentRepository.prepareWalletCharge(amountUsd)
                .onSuccess { summary ->
                    _checkoutSummary.value = summary
                    onReady()
                }
                .onFailure {
                    _paymentError.value = it.message
                    showMessage(it.message ?: text(R.string.wallet_prepare_error))
                }
            _paymentLoading.value = false
        }
    }

    /**
     * Follows the same flow as prepareWalletCharge, but the summary is built for an existing order
     * id.
     */
    fun prepareShippingPay(orderId: String, onReady: () -> Unit = {}) {
        viewModelScope.launch {
            _paymentLoading.value = true
            _paymentError.value = null
            paymentRepository.prepareShippingPay(orderId)
                .onSuccess { summary ->
                    _checkoutSummary.value = summary
                    onReady()
                }
                .onFailure {
                    _paymentError.value = it.message
                    showMessage(it.message ?: text(R.string.shipping_prepare_error))
                }
            _paymentLoading.value = false
        }
    }

    // ------------------------------------------------------------------
    // Profile update
    // ------------------------------------------------------------------

    /**
     * Update the user's profile on the server and refresh local state.
     *
     * On success the local [_user] StateFlow is updated immediately so the UI
     * reflects the changes without requiring a full re-fetch.
     */
    fun updateProfile(
        firstName: String,
        lastName: String,
        email: String,
        address: String,
        onSuccess: () -> Unit = {},
    ) {
        // The same error text goes to authError and to the snackbar, falling back to
        // profile_update_error when the exception has no message.
        viewModelScope.launch {
            _authLoading.value = true
            _authError.value = null
            val result =
                authRepository.updateProfile(
                    firstName = firstName,
                    lastName = lastName,
                    email = email,
                    address = address,
                )
            result
                .onSuccess { profile ->
                    _user.value = profile
                    showMessage(text(R.string.profile_updated))
                    onSuccess()
                }.onFailure { error ->
                    _authError.value = error.message
                    showMessage(error.message ?: text(R.string.profile_update_error))
                }
            _authLoading.value = false
        }
    }

    // ------------------------------------------------------------------
    // Device fingerprint
    // ------------------------------------------------------------------

    private fun registerDevice() {
        // Sends the fingerprint and current language without checking the result.
        viewModelScope.launch {
            authRepository.registerDeviceFp(
                fingerprint = deviceFpHolder.fingerprint,
                language = language.value,
            )
        }
    }

    // ------------------------------------------------------------------
    // Auth
    // ------------------------------------------------------------------

    fun login(
        phone: String,
        password: String,
        onSuccess: () -> Unit,
    ) {
        // registerDevice, refreshProfile and refreshCart each launch their own coroutine, so
        // onSuccess runs and _authLoading drops before any of them finish.
        viewModelScope.launch {
            _authLoading.value = true
            _authError.value = null
            val result = authRepository.login(phone, password)
            result
                .onSuccess {
                    registerDevice()
                    refreshProfile()
                    refreshCart()
                    onSuccess()
                }.onFailure { error ->
                    _authError.value = error.message
                }
            _authLoading.value = false
        }
    }

    /**
     * Initiate registration by sending form data to the server.
     *
     * If the server answers with [ApiException] 404 / 405 or an error message
     * containing "unavailable", [onFallbackToWeb] is called so the caller can
     * offer a WebView fallback.
     */
    fun initiateRegistration(
        phone: String,
        password: String,
        firstName: String,
        lastName: String,
        email: String,
        address: String,
        onSuccess: (RegistrationResult) -> Unit,
        onFallbackToWeb: (() -> Unit)? = null,
    ) {
        viewModelScope.launch {
            _authLoading.value = true
            _authError.value = null
            val result =
                authRepository.initiateRegistration(
                    phone = phone,
                    password = password,
                    firstName = firstName,
                    lastName = lastName,
                    email = email,
                    address = address,
                )
            result
                .onSuccess { regResult ->
                    if (regResult.authenticated) {
                        registerDevice()
                        _user.value = regResult.user
                        refreshCart()
                    }
                    onSuccess(regResult)
                }.onFailure { error ->
                    _authError.value = error.message
                    // Detect bridge failure and suggest web fallback.
                    if (error is ApiException &&
                        (error.statusCode == 404 || error.statusCode == 405) ||
                        error.message?.let {
                            it.contains("unavailable", ignoreCase = true)
                        } == true
                    ) {
                        // The fallback runs after authError is set, so the UI gets both the
                        // message and the web option. Because && binds tighter than ||, any error
                        // type whose message contains "unavailable" also triggers it.
                        onFallbackToWeb?.invoke()
                    }
                }
            _authLoading.value = false
        }
    }

    fun verifyOtp(
        phone: String,
        code: String,
        onSuccess: () -> Unit,
    ) {
        viewModelScope.launch {
            _authLoading.value = true
            _authError.value = null
            val result = authRepository.verifyOtp(phone, code)
            result
                .onSuccess {
                    // Runs the same follow-up steps as login once the code is accepted.
                    registerDevice()
                    refreshProfile()
                    refreshCart()
                    onSuccess()
                }.onFailure { error ->
                    _authError.value = error.message
                }
            _authLoading.value = false
        }
    }

    /**
     * A successful resend gives no feedback; only a failure is reported, through authError.
     */
    fun resendOtp(phone: String) {
        viewModelScope.launch {
            val result = authRepository.resendOtp(phone)
            result.onFailure { error ->
                _authError.value = error.message
            }
        }
    }

    /**
     * WebView cookies are cleared after the repository logout, then user and orders are reset and
     * the cart is reloaded for the signed-out state.
     */
    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            cookieSyncManager.clearWebViewCookies()
            _user.value = null
            _orders.value = emptyList()
            refreshCart()
        }
    }

    /**
     * Sync the stored cookies into the WebView.
     * Call this when navigating to the WebView.
     */
    fun syncCookiesForWebView() {
        cookieSyncManager.syncToWebView()
    }

    /** Expose the [CookieSyncManager] for sync operations. */
    val cookieSync: CookieSyncManager
        get() = cookieSyncManager

    fun clearAuthError() {
        _authError.value = null
    }
}
