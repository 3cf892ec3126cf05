/*
 * Drives the settings and about screens through the UI. Store writes run off the main thread with
 * inBackground, and waitFor moves the main looper while checking view-model state. Switching to
 * Persian is checked through the headers of the next catalog request. Dropping and restoring the
 * network through ConnectivityManager's callbacks shows and clears the offline notice, and
 * reconnecting sends the session, cart and catalog calls again.
 */
package com.evbevia.app

import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

class SettingsJobsTest : AppTest() {
    /**
     * Resets the app locale after each test so later tests run in English.
     */
    @After fun englishAgain() = AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())

    /**
     * Resolves a string in Persian whatever the current configuration is.
     */
    private fun persian(id: Int) =
        compose.activity.createConfigurationContext(Configuration().apply { setLocale(Locale("fa")) }).getString(id)

    @Test fun settingsStoreEachChoiceAndRunTheirActions() {
        toHome()
        // The stores are captured before inBackground so its block does not read vm off the main
        // thread.
        val (prefs, products) = vm.preferencesManager to vm.productRepository
        inBackground {
            prefs.addRecentSearch("vitamin")
            products.trackRecentlyViewed("ibuprofen-400")
        }
        press(R.string.sa_settings)
        press(R.string.sc_theme_dark)
        // Each toggle flips its default: notifications and cart reminder turn off, biometric
        // unlock turns on and the grid view turns off.
        for (id in listOf(R.string.sc_notifications, R.string.sc_cart_reminder, R.string.sc_biometric_unlock, R.string.sc_catalog_grid)) press(id)
        waitFor {
            vm.themeMode.value == "dark" && !vm.notificationsEnabled.value && !vm.cartReminderEnabled.value &&
                vm.biometricUnlockEnabled.value && !vm.catalogGridView.value
        }
        // The startup download must finish first so the count taken before the sync button press
        // is stable.
        waitCatalogSynced()
        val catalogCalls = requests("/api/mobile/catalog/").size
        press(R.string.sc_sync_catalog)
        waitFor { requests("/api/mobile/catalog/").size > catalogCalls }
        press(R.string.sc_clear_recent_searches)
        press(R.string.sc_clear_recently_viewed)
        waitFor { runBlocking { vm.preferencesManager.getRecentSearches().isEmpty() && vm.productRepository.getRecentlyViewedProducts(12).isEmpty() } }
        press(R.string.share_app_title)
        assertEquals(Intent.ACTION_SEND, startedChooser()!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)
        val before = server.requests.size
        click("فارسی")
        waitFor { AppCompatDelegate.getApplicationLocales().toLanguageTags() == "fa" }
        // The qualifiers also switch Robolectric's resources to Persian, so persian() text can be
        // found on screen.
        RuntimeEnvironment.setQualifiers("+fa")
        back()
        waitText(persian(R.string.nav_profile))
        waitFor { server.requests.drop(before).any { it.path == "/api/mobile/catalog/" } }
        val fa = server.requests.drop(before).last { it.path == "/api/mobile/catalog/" }
        // The catalog request after the switch carries a django_language=fa cookie and a Persian
        // accept-language.
        assertTrue(fa.headers["cookie"]!!.contains("django_language=fa"))
        assertTrue(fa.headers["accept-language"]!!.startsWith("fa"))
    }

    @Test fun aboutShowsTheSiteNameAndVersion() {
        toHome()
        press(R.string.nav_profile)
        press(R.string.sc_about_title)
        waitText("EvbeVia Pharmacy")
        waitText(str(R.string.sc_app_version, "2.5.2"))
    }

    @Test fun offlineShowsTheNoticeAndReconnectResyncs() {
        toHome()
        signIn()
        waitCatalogSynced()
        val prefs = vm.preferencesManager
        // Setting the last sync to 0 makes the catalog due, so reconnecting must download it.
        inBackground { prefs.setLastCatalogSync(0L) }
        val callbacks = shadowOf(compose.activity.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        // Every registered callback gets the loss and then the return of the same fake network.
        callbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        waitText(str(R.string.offline_notice))
        val before = server.requests.size
        callbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        waitGone(str(R.string.offline_notice))
        for (path in listOf("/api/mobile/auth/me/", "/api/mobile/cart/", "/api/mobile/catalog/")) {
            waitFor { server.requests.drop(before).any { it.path == path } }
        }
    }
}
