/*
 * Switches the app language by storing it and applying the locale, then reloads the catalog,
 * groups and featured products in that language.
 */
package com.evbevia.app.ui

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.evbevia.app.util.NotificationHelper

suspend fun MainViewModel.setLanguageInternal(lang: String) {
    // Any value other than "fa" falls back to English, so "de" becomes "en".
    val code = if (lang == "fa") "fa" else "en"
    preferencesManager.setLanguage(code)
    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(code))
    cookieSyncManager.applyLanguage(code)
    NotificationHelper.ensureChannels(appContext)
    productRepository.syncCatalog(code)
    _products.value = productRepository.getLocalProducts()
    // Re-fetch groups and featured products in the new language
    _groups.value = configRepository.getGroups(code).sortedByDescending {
        it.productCount
    }
    _featuredProducts.value = configRepository.getFeatured(code)
    // Only this step's failure is swallowed; failures in earlier steps propagate to the caller.
    runCatching { authRepository.registerDeviceFp(deviceFpHolder.fingerprint, code) }
}
