package com.evbevia.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evbevia.app.R
import com.evbevia.app.data.remote.CookieSyncManager
import com.evbevia.app.data.remote.DeviceFpHolder
import com.evbevia.app.data.repository.ApiException
import com.evbevia.app.data.repository.AuthRepository
import com.evbevia.app.data.repository.RegistrationResult
import com.evbevia.app.domain.model.Order
import com.evbevia.app.domain.model.UserProfile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MainViewModel(
    private val authRepository: AuthRepository,
    private val deviceFpHolder: DeviceFpHolder,
    private val cookieSyncManager: CookieSyncManager,
) : ViewModel() {

    private val _user = MutableStateFlow<UserProfile?>(null)
    val user: StateFlow<UserProfile?> = _user

    private val _orders = MutableStateFlow<List<Order>>(emptyList())

    private val _authLoading = MutableStateFlow(false)
    val authLoading: StateFlow<Boolean> = _authLoading

    private val _authError = MutableStateFlow<String?>(null)
    val authError: StateFlow<String?> = _authError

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
                    // A failure with no message falls back to the generic profile update error
                    // text.
                    showMessage(error.message ?: text(R.string.profile_update_error))
                }
            // Reset after both branches, so the loading flag never stays true after a returned
            // Result; a thrown exception would skip this line.
            _authLoading.value = false
        }
    }

    // ------------------------------------------------------------------
    // Device fingerprint
    // ------------------------------------------------------------------

    private fun registerDevice() {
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
        viewModelScope.launch {
            _authLoading.value = true
            _authError.value = null
            val result = authRepository.login(phone, password)
            result
                .onSuccess {
                    // The device registration runs in its own coroutine, so login does not wait
                    // for it and its result is ignored.
                    registerDevice()
                    refreshProfile()
                    refreshCart()
                    // onSuccess runs before the profile and cart finish loading, since the refresh
                    // calls start their own work.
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
                        // The profile comes from the registration answer, so no refreshProfile
                        // call is made here, unlike login and verifyOtp.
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
                            // The match ignores case, so "Unavailable" and "UNAVAILABLE" also
                            // trigger the web fallback; a null message never does.
                            it.contains("unavailable", ignoreCase = true)
                        } == true
                    ) {
                        // Only the fallback callback is invoked; authError already holds the
                        // message, so the caller sees both the error and the fallback.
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
     * No loading flag is set here, so a resend does not block the auth form; only failures are
     * reported.
     */
    fun resendOtp(phone: String) {
        viewModelScope.launch {
            val result = authRepository.resendOtp(phone)
            result.onFailure { error ->
                _authError.value = error.message
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            // Clearing the WebView cookies after the repository logout keeps the web pages from
            // staying signed in once the native session ends.
            cookieSyncManager.clearWebViewCookies()
            _user.value = null
            _orders.value = emptyList()
            // The cart is refreshed after _user is cleared, so it reloads in the signed-out state.
            refreshCart()
        }
    }

    /**
     * Sync the stored cookies into the WebView.
     * Call this when navigating to the WebView.
     */
    fun syncCookiesForWebView() {
        // Runs synchronously on the caller's thread, so it should finish before the WebView loads
        // a page.
        cookieSyncManager.syncToWebView()
    }

    /** Expose the [CookieSyncManager] for sync operations. */
    val cookieSync: CookieSyncManager
        get() = cookieSyncManager

    /**
     * Lets the UI dismiss a shown error without starting a new request.
     */
    fun clearAuthError() {
        _authError.value = null
    }
}
