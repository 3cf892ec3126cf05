/*
 * Base for the UI tests. A JUnit rule chain starts the backend, optionally grants the notification
 * permission, then launches MainActivity under Compose's Android rule, on a tall screen. Tests
 * reach the server and the activity's MainViewModel through getters that look them up on each use.
 * They drive the UI through text-based helpers that poll with timeouts instead of sleeping. toHome
 * and signIn are shared entry points, and requests filters the server's recorded calls by path for
 * assertions.
 */
package com.evbevia.app

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evbevia.app.ui.MainViewModel
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app as the program joins it: MainActivity with the real Hilt graph, against a fresh
 * stand-in backend, on a tall phone screen. Steps the job tests share.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
abstract class AppTest {
    /** Whether the notification permission is granted before the app starts. */
    open val notificationsGranted = true
    /**
     * Outermost rule, so the server exists before the activity starts and makes its first calls.
     */
    val backend = StubBackendRule()
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Runs after the backend and before the activity, so the permission is in place at launch;
     * subclasses skip it by overriding notificationsGranted.
     */
    private val permissions = object : ExternalResource() {
        override fun before() {
            if (notificationsGranted) {
                shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    @get:Rule val chain: RuleChain = RuleChain.outerRule(backend).around(permissions).around(compose)

    val server get() = backend.server
    /**
     * ViewModelProvider returns the activity's existing instance of this class while the activity
     * lives, so every read sees the same view model.
     */
    val vm: MainViewModel get() = ViewModelProvider(compose.activity)[MainViewModel::class.java]

    /**
     * Formats through the activity's resources, so expected texts follow the app's locale and the
     * given arguments.
     */
    fun str(id: Int, vararg args: Any): String = compose.activity.getString(id, *args)

    /**
     * With substring false, a node's text must equal the given text exactly.
     */
    fun has(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()

    fun waitText(text: String, substring: Boolean = false, timeout: Long = 20_000) =
        compose.waitUntil(timeout) { has(text, substring) }

    fun waitGone(text: String, timeout: Long = 20_000) = compose.waitUntil(timeout) { !has(text) }

    /**
     * Takes the first match when several nodes share the text.
     */
    fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        compose.onAllNodes(hasText(text, substring = substring))[0]

    fun click(text: String, substring: Boolean = false) {
        waitText(text, substring)
        // The scroll is attempted but its failure is ignored, since a node outside a scrollable
        // container cannot be scrolled to.
        node(text, substring).apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
    }

    fun clickRes(id: Int) = click(str(id))

    /** Types into the text field labelled with the string resource. */
    fun type(labelId: Int, text: String) {
        // onNode fails unless exactly one editable node has a label containing the string.
        compose.onNode(hasSetTextAction() and hasText(str(labelId), substring = true)).performTextInput(text)
    }

    fun waitUntil(timeout: Long = 20_000, condition: () -> Boolean) = compose.waitUntil(timeout, condition)

    /** Past the splash; through onboarding when it shows; on the home screen. */
    fun toHome() {
        // Start-up gets 60 s; the splash must finish initialising before any screen is read.
        waitUntil(60_000) { vm.isInitialized.value }
        // Any of three screens may come first: an onboarding page with Next, the last page with
        // Finish, or home.
        waitUntil { has(str(R.string.sa_next)) || has(str(R.string.sa_finish)) || has(str(R.string.sa_catalog_sub)) }
        // Pages through every Next before Finish, so the same steps work whether onboarding shows
        // or was seen before.
        while (has(str(R.string.sa_next))) clickRes(R.string.sa_next)
        if (has(str(R.string.sa_finish))) clickRes(R.string.sa_finish)
        waitText(str(R.string.sa_catalog_sub))
    }

    /** Signs the seeded user in through the view model's login. */
    fun signIn() {
        // The success callback is left empty; the wait below needs both the flag and a loaded
        // user.
        compose.runOnUiThread { vm.login(PHONE, PASSWORD) {} }
        waitUntil { vm.isLoggedIn.value && vm.user.value != null }
    }

    /**
     * Compares the path only; query strings are held apart in each request's query.
     */
    fun requests(path: String) = server.requests.filter { it.path == path }

    companion object {
        /**
         * Credentials of the seeded user the sign-in steps use.
         */
        const val PHONE = "09121234567"
        const val PASSWORD = "secret123"
    }
}
