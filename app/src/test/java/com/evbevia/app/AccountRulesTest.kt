/*
 * Checks account and startup rules below the screens: when registration falls back to the web,
 * when a restart resyncs the catalog, and that auth forms refuse blank fields locally. It also
 * checks preference defaults, the recent-search list and the Iranian phone check. AccountRulesTest
 * runs the full app through AppTest, driving MainViewModel directly and reading the server's
 * request log. PreferencesRulesTest builds its own PreferencesManager on a separate DataStore
 * file, with no activity or server.
 */
package com.evbevia.app

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evbevia.app.data.local.PreferencesManager
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.auth.isIranianPhone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

class AccountRulesTest : AppTest() {
    /**
     * A 405 on initiate must lead to the web fallback, while a refusal for an already registered
     * phone must only set authError.
     */
    @Test fun registrationFallsBackToTheWebOnlyWhenTheBridgeIsMissing() {
        toHome()
        // Starts a registration on the UI thread, waits until an error is set and loading has
        // ended, then reports whether the fallback callback ran.
        fun fallsBack(phone: String): Boolean {
            var fallback = false
            // Only phone and password are given; the four empty strings leave the other fields
            // blank.
            compose.runOnUiThread { vm.initiateRegistration(phone, "pass1234", "", "", "", "", onSuccess = {}, onFallbackToWeb = { fallback = true }) }
            waitFor { vm.authError.value != null && !vm.authLoading.value }
            return fallback
        }
        server.failNext("/api/mobile/register/initiate/", 405)
        assertTrue(fallsBack("09351112266"))
        assertFalse(fallsBack(PHONE))
        // The second phone is the seeded user's, so the server's duplicate message is expected.
        assertEquals("This phone number is already registered", vm.authError.value)
    }

    @Test fun startResyncsWhenOverAThirdOfTheCachedProductsLackAGroup() {
        toHome()
        waitCatalogSynced()
        // Blanks the group of the first rows by id, so the second call's 8 include the first
        // call's 7, then runs a new view model's start.
        fun restart(blankGroups: Int) {
            // Writes straight into the app's SQLite file, so the cached rows change without
            // passing through the app's data layer.
            SQLiteDatabase.openDatabase(compose.activity.getDatabasePath("evbevia.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
                it.execSQL("UPDATE products SET groupSlug = '' WHERE id IN (SELECT id FROM products ORDER BY id LIMIT $blankGroups)")
            }
            // A new key on every call gives a fresh MainViewModel on the same activity, so
            // initialize runs again as it would at a start.
            val again = ViewModelProvider(compose.activity)["restart$blankGroups", MainViewModel::class.java]
            compose.runOnUiThread { again.initialize() }
            waitFor { again.isInitialized.value }
        }
        val catalogCalls = requests("/api/mobile/catalog/").size
        val syncedAt = runBlocking { vm.preferencesManager.getLastCatalogSync() }
        restart(7)
        // With 7 blank groups, the stored sync time stays as it was, so no resync happened.
        assertEquals(syncedAt, runBlocking { vm.preferencesManager.getLastCatalogSync() })
        restart(8)
        // With 8, a catalog request beyond the baseline count must follow.
        waitFor { requests("/api/mobile/catalog/").size > catalogCalls }
    }

    /**
     * Submitting without a password, then without a phone, shows the fill message, and neither
     * login nor initiate is requested; Verify with no code shows its prompt without a verify
     * request.
     */
    @Test fun authFormsRefuseBlankFieldsWithoutAskingTheServer() {
        toHome()
        press(R.string.sa_sign_in)
        type(R.string.sc_phone, PHONE)
        press(R.string.sc_sign_in)
        waitText(str(R.string.sc_fill_phone_password))
        press(R.string.sc_no_account_register)
        type(R.string.sc_password, "pass1234")
        press(R.string.sc_register)
        waitText(str(R.string.sc_fill_phone_password))
        assertTrue(requests("/api/mobile/auth/login/").isEmpty() && requests("/api/mobile/register/initiate/").isEmpty())
        type(R.string.sc_phone, "09351112277")
        press(R.string.sc_register)
        press(R.string.sc_verify)
        waitText(str(R.string.sc_otp_enter_code))
        assertTrue(requests("/api/mobile/register/verify-otp/").isEmpty())
    }
}

/**
 * Uses no app rule; every preference starts from an empty DataStore file named "fresh".
 */
@RunWith(AndroidJUnit4::class)
class PreferencesRulesTest {
    @Test fun freshInstallDefaultsAndRecentSearches() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val prefs = PreferencesManager(PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("fresh") }, context)
        val flags = listOf(prefs.permissionsGranted, prefs.onboardingSeen, prefs.isLoggedIn, prefs.biometricUnlockEnabled,
            prefs.catalogGridView, prefs.notificationsEnabled, prefs.cartReminderEnabled).map { it.first() }
        // In order: permissions, onboarding, login and biometric unlock default to off; grid view,
        // notifications and cart reminders default to on.
        assertEquals(listOf(false, false, false, false, true, true, true), flags)
        assertEquals("system", prefs.themeMode.first())
        assertEquals("en", prefs.language.first())
        // The language default follows the device locale: "en" at first, then "fa" once the
        // qualifier adds it.
        RuntimeEnvironment.setQualifiers("+fa")
        assertEquals("fa", prefs.language.first())
        (1..12).forEach { prefs.addRecentSearch("q$it") }
        prefs.addRecentSearch("Q5")
        assertEquals(listOf("Q5", "q12", "q11", "q10", "q9", "q8", "q7", "q6", "q4", "q3"), prefs.getRecentSearches())
    }

    /**
     * Accepted: a leading 0, the +98 and 0098 prefixes, and spaces or dashes inside. Refused: a
     * number starting 021, one a digit short, a foreign number and the empty string.
     */
    @Test fun onlyIranianMobileNumbersCount() {
        assertTrue(listOf("09121234567", "+989121234567", "00989121234567", "0912 123-4567").all(::isIranianPhone))
        assertFalse(listOf("02188776655", "0912123456", "+14155550100", "").any(::isIranianPhone))
    }
}
