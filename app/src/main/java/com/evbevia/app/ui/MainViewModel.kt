package com.evbevia.app.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evbevia.app.R
import com.evbevia.app.data.local.PreferencesManager
import com.evbevia.app.data.remote.ApiEndpointManager
import com.evbevia.app.data.remote.CookieSyncManager
import com.evbevia.app.data.remote.DeviceFpHolder
import com.evbevia.app.data.remote.MobileApiProbe
import com.evbevia.app.data.remote.dto.ReviewDto
import com.evbevia.app.data.repository.AuthRepository
import com.evbevia.app.data.repository.CartRepository
import com.evbevia.app.data.repository.ConfigRepository
import com.evbevia.app.data.repository.OrderRepository
import com.evbevia.app.data.repository.PaymentRepository
import com.evbevia.app.data.repository.ProductRepository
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
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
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
 * Screen-level state holder for the app. Each private mutable flow is exposed only through a
 * read-only view, so only this class changes the state. Preference-backed values are turned into
 * eager StateFlows that live as long as viewModelScope.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val authRepository: AuthRepository,
    private val configRepository: ConfigRepository,
    private val productRepository: ProductRepository,
    private val cartRepository: CartRepository,
    private val orderRepository: OrderRepository,
    private val paymentRepository: PaymentRepository,
    private val preferencesManager: PreferencesManager,
    private val deviceFpHolder: DeviceFpHolder,
    private val cookieSyncManager: CookieSyncManager,
    private val mobileApiProbe: MobileApiProbe,
    private val okHttpClient: OkHttpClient,
    private val apiEndpoints: ApiEndpointManager,
    networkMonitor: NetworkMonitor
) : ViewModel() {
    /**
     * This is shorthand for UiStrings lookups, with format arguments forwarded as given.
     */
    private fun text(id: Int, vararg args: Any): String = UiStrings.get(id, *args)

    /**
     * The collection starts at construction. Until the network monitor emits, the device is
     * assumed online, so startup does not show an offline state before the real value is known.
     */
    val isOnline = networkMonitor.isOnline()
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * Both flags read false until the stored preference is loaded. A screen that checks them too
     * early sees the not-granted, not-seen path.
     */
    val permissionsGranted: StateFlow<Boolean> = preferencesManager.permissionsGranted
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val onboardingSeen: StateFlow<Boolean> = preferencesManager.onboardingSeen
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * The app does not use the native API until this flag is switched on.
     */
    private val _usesNativeApi = MutableStateFlow(false)
    val usesNativeApi: StateFlow<Boolean> = _usesNativeApi.asStateFlow()

    /**
     * Until the stored login state arrives, the user is treated as logged out.
     */
    val isLoggedIn = preferencesManager.isLoggedIn().stateIn(viewModelScope, SharingStarted.Eagerly, false)
    val biometricUnlockEnabled = preferencesManager.biometricUnlockEnabled
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * The "system" mode applies until the stored choice is read.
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
     * The result of initialLanguage() is used only until the stored preference emits its first
     * value. It is evaluated once, while the ViewModel is being constructed.
     */
    val language = preferencesManager.language
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialLanguage())

    /**
     * There is no replay, so a message sent while nothing collects is never delivered later. The
     * single extra buffer slot lets one message wait for a slow collector without the sender
     * suspending.
     */
    private val _snackbarMessage = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val snackbarMessage = _snackbarMessage.asSharedFlow()

    private val _products = MutableStateFlow<List<Product>>(emptyList())
    val products = _products.asStateFlow()

    private val _productDetail = MutableStateFlow<ProductDetail?>(null)
    val productDetail = _productDetail.asStateFlow()

    private val _isFavorite = MutableStateFlow(false)
    val isFavorite = _isFavorite.asStateFlow()

    private val _reviews = MutableStateFlow<List<ReviewDto>>(emptyList())
    val reviews = _reviews.asStateFlow()

    private val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())
    val cartItems = _cartItems.asStateFlow()

    private val _user = MutableStateFlow<UserProfile?>(null)
    val user = _user.asStateFlow()

    private val _orders = MutableStateFlow<List<Order>>(emptyList())
    val orders = _orders.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing = _isRefreshing.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error = _error.asStateFlow()

    private val _authLoading = MutableStateFlow(false)
    val authLoading = _authLoading.asStateFlow()

    private val _authError = MutableStateFlow<String?>(null)
    val authError = _authError.asStateFlow()

    /**
     * A default AppConfig stands in until real configuration is loaded.
     */
    private val _appConfig = MutableStateFlow(AppConfig())
    val appConfig = _appConfig.asStateFlow()

    private val _groups = MutableStateFlow<List<MedicineGroup>>(emptyList())
    val groups = _groups.asStateFlow()

    private val _featuredProducts = MutableStateFlow<List<Product>>(emptyList())
    val featuredProducts = _featuredProducts.asStateFlow()

    /** Products the user has favorited. */
    private val _favoriteProducts = MutableStateFlow<List<Product>>(emptyList())
    val favoriteProducts = _favoriteProducts.asStateFlow()

    private val _searchSuggestions = MutableStateFlow<List<String>>(emptyList())
    val searchSuggestions = _searchSuggestions.asStateFlow()

    private val _recentSearches = MutableStateFlow<List<String>>(emptyList())
    val recentSearches = _recentSearches.asStateFlow()

    /** Most recently viewed products. */
    private val _recentlyViewed = MutableStateFlow<List<Product>>(emptyList())
    val recentlyViewed = _recentlyViewed.asStateFlow()

    private val _checkoutSummary = MutableStateFlow<CheckoutSummary?>(null)
    val checkoutSummary = _checkoutSummary.asStateFlow()

    private val _cryptoPayment = MutableStateFlow<CryptoPaymentInfo?>(null)
    val cryptoPayment = _cryptoPayment.asStateFlow()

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
     * This starts true so the first catalog page is requested before any response says whether
     * more pages exist.
     */
    private val _catalogHasMore = MutableStateFlow(true)
    val catalogHasMore = _catalogHasMore.asStateFlow()

    private val _isInitialized = MutableStateFlow(false)
    val isInitialized = _isInitialized.asStateFlow()

    /**
     * The text is resolved once, at construction, through UiStrings. A later language change does
     * not rewrite it unless a new status is set.
     */
    private val _initStatus = MutableStateFlow(text(R.string.initializing))
    val initStatus = _initStatus.asStateFlow()

    /**
     * Catalog paging starts at page 1.
     */
    private var catalogPage = 1
    private var currentGroupFilter: String? = null
    /**
     * This guards against running initialization twice, because the ViewModel survives
     * configuration changes.
     */
    private var initStarted = false
    private var reconnectWatcherStarted = false
    private var suggestJob: Job? = null

    /**
     * The write runs asynchronously in viewModelScope. biometricUnlockEnabled changes only when
     * the preference flow re-emits, not when this returns. The write is cancelled if the ViewModel
     * is cleared first.
     */
    fun setBiometricUnlockEnabled(enabled: Boolean) {
        viewModelScope.launch { preferencesManager.setBiometricUnlockEnabled(enabled) }
    }

    /**
     * The mode string is passed through unchecked. themeMode reflects it only after the preference
     * store emits the new value.
     */
    fun setThemeMode(mode: String) {
        viewModelScope.launch { preferencesManager.setThemeMode(mode) }
    }

}
