/*
 * Supplies the app configuration, medicine groups and featured products, preferring the remote
 * mobile API over local data. Each method first bootstraps the auth session, then asks the probe
 * whether the mobile API is reachable. If it is, results come from PharmaApiService. Otherwise, or
 * if any step throws, the cached config or ProductRepository data is returned instead.
 */
package com.evbevia.app.data.repository

import com.evbevia.app.R
import com.evbevia.app.data.local.PreferencesManager
import com.evbevia.app.data.remote.MobileApiProbe
import com.evbevia.app.data.remote.PharmaApiService
import com.evbevia.app.domain.model.AppConfig
import com.evbevia.app.domain.model.MedicineGroup
import com.evbevia.app.domain.model.Product
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConfigRepository @Inject constructor(
    private val api: PharmaApiService,
    private val authRepository: AuthRepository,
    private val preferencesManager: PreferencesManager,
    private val productRepository: dagger.Lazy<ProductRepository>,
    private val mobileApiProbe: MobileApiProbe,
) {
    suspend fun loadConfig(): AppConfig = try {
        authRepository.bootstrapSession()
        if (mobileApiProbe.isMobileApiAvailable()) {
            val config = api.getMobileConfig().toAppConfig()
            // Saving the fresh config is what lets later offline or failing calls return it from
            // the cache.
            preferencesManager.saveAppConfig(config)
            config
        } else {
            // Cached config without a site name counts as missing
            preferencesManager.getCachedAppConfig().takeIf { it.siteName.isNotBlank() }
                ?: AppConfig(uiText(R.string.app_name, "EvbeVia"))
        }
    } catch (e: Throwable) {
        // Catching Throwable means a failed session bootstrap also gets the same cached-or-default
        // config as the offline branch.
        preferencesManager.getCachedAppConfig().takeIf { it.siteName.isNotBlank() }
            ?: AppConfig(uiText(R.string.app_name, "EvbeVia"))
    }

    suspend fun getGroups(lang: String = "fa"): List<MedicineGroup> = try {
        authRepository.bootstrapSession()
        if (!mobileApiProbe.isMobileApiAvailable()) {
            productRepository.get().deriveGroupsFromLocal()
        } else {
        api.getGroups(lang).groups.map { it.toDomain() }
        }
    } catch (e: Throwable) {
        productRepository.get().deriveGroupsFromLocal()
    }

    suspend fun getFeatured(lang: String = "fa", limit: Int = 12): List<Product> = try {
        authRepository.bootstrapSession()
        if (!mobileApiProbe.isMobileApiAvailable()) {
            productRepository.get().getFeaturedFallback(limit)
        } else {
        val remote = api.getFeatured(lang, limit).items.map { it.toDomain(lang) }
        // An empty remote list is treated like an unavailable API, so with the default limit of 12
        // the result comes from getFeaturedFallback(12).
        if (remote.isEmpty()) productRepository.get().getFeaturedFallback(limit) else remote
        }
    } catch (e: Throwable) {
        productRepository.get().getFeaturedFallback(limit)
    }
}
