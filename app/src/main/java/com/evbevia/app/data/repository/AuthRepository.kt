/*
 * Wraps the remote API for sign-in, registration, OTP checks, profile reads and updates, and
 * logout, keeping a locally stored logged-in flag and phone in step with what the server returns.
 * Most operations first call bootstrapSession, which performs a one-time CSRF bootstrap guarded by
 * a mutex with a double check. Requests run through apiCall, which turns HTTP and I/O failures
 * into ApiException with a server or localized message. Most public methods return Result or null
 * instead of throwing, and the success and failure paths write the login state to
 * PreferencesManager.
 */
package com.evbevia.app.data.repository

import android.content.Context
import android.os.Build
import com.evbevia.app.R
import com.evbevia.app.data.local.PreferencesManager
import com.evbevia.app.data.remote.PharmaApiService
import com.evbevia.app.data.remote.SessionManager
import com.evbevia.app.data.remote.dto.DeviceFpRequestDto
import com.evbevia.app.data.remote.dto.LoginRequestDto
import com.evbevia.app.data.remote.dto.OtpVerifyRequestDto
import com.evbevia.app.data.remote.dto.ProfileUpdateRequestDto
import com.evbevia.app.data.remote.dto.RegisterInitiateRequestDto
import com.evbevia.app.domain.model.UserProfile
import com.evbevia.app.util.DeviceDiagnostics
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

@Singleton
class AuthRepository @Inject constructor(
    private val api: PharmaApiService,
    private val sessionManager: SessionManager,
    private val preferencesManager: PreferencesManager,
    @ApplicationContext private val appContext: Context
) {
    /**
     * With singleton scope there is one mutex for the app, so concurrent first requests cannot
     * each run the CSRF bootstrap.
     */
    private val bootstrapMutex = Mutex()

    suspend fun bootstrapSession() {
        // Fast path without locking once the session is ready.
        if (sessionManager.isCsrfReady()) return
        bootstrapMutex.withLock {
            // Checked again under the lock because another coroutine may have finished the
            // bootstrap while this one waited. If bootstrapCsrf throws, markCsrfReady is skipped,
            // so the next call retries, and the exception reaches the caller.
            if (!sessionManager.isCsrfReady()) {
                api.bootstrapCsrf()
                sessionManager.markCsrfReady()
            }
        }
    }

    suspend fun registerDeviceFp(fingerprint: String, language: String) {
        // Kept outside runCatching, so a bootstrap failure propagates, while failures of the
        // fingerprint upload itself are silently dropped.
        bootstrapSession()
        runCatching {
            api.registerDeviceFp(
                DeviceFpRequestDto(
                    fingerprint = fingerprint,
                    userAgent = "EvbeVia-Android/2.5.2",
                    platform = "android",
                    deviceModel = Build.MODEL ?: "",
                    deviceManufacturer = Build.MANUFACTURER ?: "",
                    osVersion = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
                    appVersion = "2.5.2 (26)",
                    appLanguage = language,
                    installId = preferencesManager.getOrCreateInstallId(),
                    deviceLocale = DeviceDiagnostics.deviceLocale(),
                    timezone = DeviceDiagnostics.timezone(),
                    screenWidth = DeviceDiagnostics.screenWidthPx(appContext),
                    screenHeight = DeviceDiagnostics.screenHeightPx(appContext),
                    screenDensity = DeviceDiagnostics.screenDensity(appContext),
                    networkType = DeviceDiagnostics.networkType(appContext),
                    abi = DeviceDiagnostics.primaryAbi(),
                    totalRamMb = DeviceDiagnostics.totalRamMb(appContext),
                    totalStorageMb = DeviceDiagnostics.totalInternalStorageMb(),
                    permissions = DeviceDiagnostics.permissionsSnapshot(appContext)
                )
            )
        }
    }

    /**
     * Maps transport failures to ApiException so callers' runCatching produce one exception type
     * carrying a message for display.
     */
    private suspend fun <T> apiCall(
        fallbackRes: Int,
        block: suspend () -> T
    ): T = try {
        block()
    } catch (e: CancellationException) {
        // Cancellation is rethrown unchanged so it is not reported as a server or connection
        // error.
        throw e
    } catch (e: HttpException) {
        // Reading the error body can fail or be absent; either case yields null, so the message
        // falls back to fallbackRes.
        val body = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
        throw ApiException(
            statusCode = e.code(),
            message = extractApiErrorMessage(body)
                ?: uiText(fallbackRes, "Something went wrong")
        )
    } catch (e: IOException) {
        // statusCode stays null for network failures, which tells them apart from HTTP errors that
        // carry a code.
        throw ApiException(
            statusCode = null,
            message = uiText(
                R.string.web_connection_error,
                "Could not connect to the server. Please try again."
            )
        )
    }

    suspend fun login(phone: String, password: String): Result<UserProfile> = runCatching {
        bootstrapSession()
        val response = apiCall(R.string.auth_login_failed) {
            api.login(LoginRequestDto(phone = phone, password = password))
        }
        // An HTTP success can still be a failure: success false or a missing user both end in
        // Result.failure.
        if (!response.success || response.user == null) {
            throw Exception(
                response.message
                    ?: uiText(R.string.auth_login_failed, "Sign-in failed")
            )
        }
        val profile = response.user.toProfile()
        // The login flag is stored with the phone from the returned profile, not the phone that
        // was typed.
        preferencesManager.setLoggedIn(true, profile.phone)
        profile
    }

    suspend fun initiateRegistration(
        phone: String,
        password: String,
        firstName: String,
        lastName: String,
        email: String?,
        address: String?
    ): Result<RegistrationResult> = runCatching {
        bootstrapSession()
        val response = apiCall(R.string.auth_send_code_failed) {
            api.initiateRegistration(
                RegisterInitiateRequestDto(
                    phone = phone,
                    password = password,
                    firstName = firstName,
                    lastName = lastName,
                    email = email,
                    address = address
                )
            )
        }
        if (!response.success) {
            throw Exception(
                response.message
                    ?: uiText(R.string.auth_send_code_failed, "Could not send code")
            )
        }
        // The server may authenticate the user during registration; only when it reports
        // authenticated with a user is the login flag set, otherwise it is left unchanged.
        response.toRegistrationResult().also { reg ->
            if (reg.authenticated && reg.user != null) {
                preferencesManager.setLoggedIn(true, reg.user.phone)
            }
        }
    }

    suspend fun verifyOtp(phone: String, code: String): Result<Unit> = runCatching {
        bootstrapSession()
        val response = apiCall(R.string.auth_invalid_code) {
            api.verifyOtp(OtpVerifyRequestDto(phone = phone, otp = code))
        }
        if (!response.success) {
            throw Exception(
                response.message
                    ?: uiText(R.string.auth_invalid_code, "Invalid code")
            )
        }
        // Stores the phone passed in, since this response is only checked for success.
        preferencesManager.setLoggedIn(true, phone)
    }

    suspend fun resendOtp(phone: String): Result<Unit> = runCatching {
        bootstrapSession()
        val response = apiCall(R.string.auth_resend_failed) {
            // Sends a plain map with a single "phone" key rather than a DTO.
            api.resendOtp(mapOf("phone" to phone))
        }
        if (!response.success) {
            throw Exception(
                response.message
                    ?: uiText(R.string.auth_resend_failed, "Could not resend code")
            )
        }
    }

    /**
     * Any failure, including the bootstrap, gives null, and unlike validateSession this never
     * changes the stored login flag.
     */
    suspend fun getProfile(): UserProfile? = runCatching {
        bootstrapSession()
        api.getMe().toProfile()
    }.getOrNull()

    suspend fun updateProfile(
        firstName: String? = null,
        lastName: String? = null,
        email: String? = null,
        address: String? = null
    ): Result<UserProfile> = runCatching {
        bootstrapSession()
        val response = apiCall(R.string.profile_update_failed) {
            api.updateProfile(
                ProfileUpdateRequestDto(
                    firstName = firstName,
                    lastName = lastName,
                    email = email,
                    address = address
                )
            )
        }
        if (!response.success || response.user == null) {
            throw Exception(
                response.message
                    ?: uiText(R.string.profile_update_failed, "Could not update profile")
            )
        }
        // Returns the updated profile without writing the login flag or phone.
        response.user.toProfile()
    }

    suspend fun logout() {
        // A failing server logout is ignored, so the local session and login flag are cleared in
        // every case.
        runCatching { api.logout() }
        sessionManager.clearSession()
        preferencesManager.setLoggedIn(false)
    }

    suspend fun isLoggedIn(): Boolean {
        // The stored flag is checked first, so a logged-out user causes no network request.
        if (!preferencesManager.isLoggedIn.first()) return false
        return validateSession()
    }

    suspend fun validateSession(): Boolean {
        bootstrapSession()
        // Every failure of getMe, including an offline device, counts as an invalid session: the
        // flag is cleared and false is returned, while an exception from bootstrapSession
        // propagates instead.
        val profile = runCatching { api.getMe().toProfile() }.getOrNull()
        if (profile != null) {
            preferencesManager.setLoggedIn(true, profile.phone)
            return true
        }
        preferencesManager.setLoggedIn(false)
        return false
    }
}
