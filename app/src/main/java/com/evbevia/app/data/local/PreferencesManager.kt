package com.evbevia.app.data.local

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.evbevia.app.domain.model.AppConfig
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/**
 * The app's stored settings and small caches, on DataStore. The flows are the classes beside this
 * one; a missing key reads as each flow's default. The language also has a synchronous copy in
 * SharedPreferences, for code that cannot suspend.
 */
@Singleton
class PreferencesManager @Inject constructor(
    private val dataStore: DataStore<Preferences>,
    @ApplicationContext private val context: Context,
) {
    internal val permissionsGrantedKey = booleanPreferencesKey("permissions_granted")
    internal val onboardingSeenKey = booleanPreferencesKey("onboarding_seen")
    internal val isLoggedInKey = booleanPreferencesKey("is_logged_in")
    internal val userPhoneKey = stringPreferencesKey("user_phone")
    internal val biometricUnlockEnabledKey = booleanPreferencesKey("biometric_unlock_enabled")
    internal val themeModeKey = stringPreferencesKey("theme_mode")
    internal val catalogGridViewKey = booleanPreferencesKey("catalog_grid_view")
    internal val notificationsEnabledKey = booleanPreferencesKey("notifications_enabled")
    internal val cartReminderEnabledKey = booleanPreferencesKey("cart_reminder_enabled")
    internal val keepAliveEnabledKey = booleanPreferencesKey("keep_alive_enabled")
    internal val languageKey = stringPreferencesKey("language")
    internal val recentSearchesKey = stringPreferencesKey("recent_searches")
    internal val installIdKey = stringPreferencesKey("install_id")
    private val lastCatalogSyncKey = longPreferencesKey("last_catalog_sync")
    private val appConfigKey = stringPreferencesKey("app_config")
    private val languageCache = context.getSharedPreferences("language_cache", Context.MODE_PRIVATE)

    val permissionsGranted: Flow<Boolean> = PermissionsGrantedFlow(dataStore.data, this)
    val onboardingSeen: Flow<Boolean> = OnboardingSeenFlow(dataStore.data, this)
    val isLoggedIn: Flow<Boolean> = IsLoggedInFlow(dataStore.data, this)
    val userPhone: Flow<String?> = UserPhoneFlow(dataStore.data, this)
    val biometricUnlockEnabled: Flow<Boolean> = BiometricUnlockFlow(dataStore.data, this)
    val themeMode: Flow<String> = ThemeModeFlow(dataStore.data, this)
    val catalogGridView: Flow<Boolean> = CatalogGridViewFlow(dataStore.data, this)
    val notificationsEnabled: Flow<Boolean> = NotificationsFlow(dataStore.data, this)
    val cartReminderEnabled: Flow<Boolean> = CartReminderFlow(dataStore.data, this)
    val keepAliveEnabled: Flow<Boolean> = KeepAliveFlow(dataStore.data, this)
    /** The stored choice, else the app's locale, else the device's; never null. */
    val language: Flow<String> = LanguageFlow(dataStore.data, this).map { it ?: deviceLanguage() }

    /** The per-app locale's language when it is one the app speaks. */
    fun currentAppLanguage(): String? =
        AppCompatDelegate.getApplicationLocales().get(0)?.language?.takeIf { it == "fa" || it == "en" }

    fun deviceLanguage(): String =
        if (context.resources.configuration.locales[0]?.language == "fa") "fa" else "en"

    suspend fun setPermissionsGranted(granted: Boolean) = put(permissionsGrantedKey, granted)
    suspend fun setOnboardingSeen(seen: Boolean) = put(onboardingSeenKey, seen)
    suspend fun setBiometricUnlockEnabled(enabled: Boolean) = put(biometricUnlockEnabledKey, enabled)
    suspend fun setThemeMode(mode: String) = put(themeModeKey, mode)
    suspend fun setCatalogGridView(grid: Boolean) = put(catalogGridViewKey, grid)
    suspend fun setNotificationsEnabled(enabled: Boolean) = put(notificationsEnabledKey, enabled)
    suspend fun setCartReminderEnabled(enabled: Boolean) = put(cartReminderEnabledKey, enabled)
    suspend fun setLastCatalogSync(millis: Long) = put(lastCatalogSyncKey, millis)
    suspend fun getLastCatalogSync(): Long = dataStore.data.first()[lastCatalogSyncKey] ?: 0L

    suspend fun setLanguage(code: String) {
        put(languageKey, code)
        cacheLanguageSync(code)
    }

    /** The language the user chose, or null when none was stored. */
    suspend fun getLanguageOverride(): String? = dataStore.data.first()[languageKey]

    fun cacheLanguageSync(lang: String) {
        languageCache.edit().putString("language", lang).apply()
    }

    fun getLanguageSyncOrNull(): String? = languageCache.getString("language", null)

    /** A phone, when given, is stored with the flag; signing out forgets it. */
    suspend fun setLoggedIn(loggedIn: Boolean, phone: String? = null) {
        dataStore.edit {
            it[isLoggedInKey] = loggedIn
            if (!loggedIn) it.remove(userPhoneKey) else if (phone != null) it[userPhoneKey] = phone
        }
    }

    suspend fun setStringFlag(name: String, value: String) {
        dataStore.edit(SetStringFlagEdit(stringPreferencesKey(name), value))
    }

    suspend fun getStringFlag(name: String): String? = dataStore.data.first()[stringPreferencesKey(name)]

    /** Newest first. */
    suspend fun getRecentSearches(): List<String> =
        dataStore.data.first()[recentSearchesKey]?.split("|")?.filter { it.isNotBlank() }.orEmpty()

    /** Moves the query to the front; the list keeps the ten newest. */
    suspend fun addRecentSearch(query: String) {
        val q = query.trim().replace("|", " ")
        if (q.isBlank()) return
        val limited = (listOf(q) + getRecentSearches().filterNot { it.equals(q, ignoreCase = true) }).take(10)
        dataStore.edit(AddRecentSearchEdit(this, limited))
    }

    suspend fun clearRecentSearches() {
        dataStore.edit { it.remove(recentSearchesKey) }
    }

    suspend fun getOrCreateInstallId(): String {
        dataStore.data.first()[installIdKey]?.let { return it }
        val generated = UUID.randomUUID().toString()
        dataStore.edit(InstallIdEdit(this, generated))
        return generated
    }

    suspend fun saveAppConfig(config: AppConfig) = put(appConfigKey, Json.encodeToString(AppConfig.serializer(), config))

    /** An empty AppConfig when none was saved or it cannot be read. */
    suspend fun getCachedAppConfig(): AppConfig =
        dataStore.data.first()[appConfigKey]
            ?.let { runCatching { Json.decodeFromString(AppConfig.serializer(), it) }.getOrNull() }
            ?: AppConfig()

    private suspend fun <T> put(key: Preferences.Key<T>, value: T) {
        dataStore.edit { it[key] = value }
    }
}
