package com.evbevia.app.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evbevia.app.R
import com.evbevia.app.data.local.PreferencesManager
import com.evbevia.app.data.remote.ApiEndpointManager
import com.evbevia.app.data.remote.CookieSyncManager
import com.evbevia.app.data.remote.MobileApiProbe
import com.evbevia.app.data.remote.NetworkMonitor
import com.evbevia.app.data.repository.AuthRepository
import com.evbevia.app.data.repository.ConfigRepository
import com.evbevia.app.data.repository.ProductRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val authRepository: AuthRepository,
    private val configRepository: ConfigRepository,
    private val productRepository: ProductRepository,
    private val preferencesManager: PreferencesManager,
    private val cookieSyncManager: CookieSyncManager,
    private val mobileApiProbe: MobileApiProbe,
    private val apiEndpoints: ApiEndpointManager,
    networkMonitor: NetworkMonitor
) : ViewModel() {

    private var initStarted = false
    private var reconnectWatcherStarted = false
    /**
     * Runs once per ViewModel instance; repeat calls, such as from recomposition or re-entering
     * the screen, return immediately.
     */
    fun initialize() {
        if (initStarted) return
        initStarted = true

        viewModelScope.launch {
            preferencesManager.getLanguageOverride()?.let { preferencesManager.cacheLanguageSync(it) }
            _initStatus.value = text(R.string.connecting_server)
            // A failed endpoint selection is swallowed so startup continues with whatever endpoint
            // is already configured; later steps still run.
            runCatching { apiEndpoints.selectBestEndpoint(forceRefresh = true) }
            cookieSyncManager.applyLanguage(language.value)
            authRepository.bootstrapSession()
            _initStatus.value = text(R.string.loading_settings)
            // coroutineScope waits for every child launched inside initializeSettings before the
            // status moves on to product syncing.
            coroutineScope { initializeSettings() }
            _initStatus.value = text(R.string.syncing_products)
            val useMobileApi = mobileApiProbe.isMobileApiAvailable()
            _usesNativeApi.value = useMobileApi
            val needSync = productRepository.needsSync(language.value)
            if (needSync) {
                _initStatus.value = if (useMobileApi) text(R.string.loading_products_server) else text(R.string.loading_products)
                syncCatalog(showRefreshing = false)
            } else {
                loadLocalProducts()
                // Force a full resync when too many cached products have no group.
                val local = productRepository.getLocalProducts()
                val missingCount = local.count { it.group.isBlank() }
                // An empty cache yields a ratio of 0 to avoid dividing by zero. Example: 40 blank
                // groups out of 100 gives 0.4, above 0.35, so a resync runs.
                val missingRatio = if (local.isEmpty()) 0f else missingCount.toFloat() / local.size
                if (missingRatio > 0.35f) {
                    // Resetting the last sync time to 0 marks the catalog as stale before the
                    // forced sync.
                    preferencesManager.setLastCatalogSync(0L)
                    syncCatalog(showRefreshing = false)
                }
            }
            loadFavorites()
            loadRecentlyViewed()
            loadRecentSearches()
            refreshProfile()
            refreshCart()
            _initStatus.value = text(R.string.ready)
            _isInitialized.value = true
            startReconnectWatcher()
        }
    }

    private fun startReconnectWatcher() {
        if (reconnectWatcherStarted) return
        reconnectWatcherStarted = true
        viewModelScope.launch {
            // Seeds the previous state so an initial online value does not count as a reconnect;
            // only an offline-to-online transition triggers the resync.
            var wasOnline = isOnline.value
            isOnline.collect { online ->
                if (online && !wasOnline) {
                    // Launched as a child so the collector keeps receiving connectivity changes
                    // while the session, cart and catalog refresh runs.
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

    fun refreshHome() {
        viewModelScope.launch {
            _isRefreshing.value = true
            _error.value = null
            val catalogResult = productRepository.syncCatalog(language.value)
            // Local products are reloaded only on success; on failure the message is shown, but
            // groups and featured items still refresh.
            if (catalogResult.isSuccess) loadLocalProducts()
            catalogResult.exceptionOrNull()?.let { _error.value = it.message }
            // Groups are ordered with the highest product count first.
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

}
