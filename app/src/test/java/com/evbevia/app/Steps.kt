package com.evbevia.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf

/** Clicks the control showing the string (or the clickable card around it). */
fun AppTest.press(id: Int) {
    val matcher = hasText(str(id)) and (hasClickAction() or hasParent(hasClickAction()))
    waitUntil { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    compose.onAllNodes(matcher)[0].apply { runCatching { performScrollTo() } }.performClick()
    compose.waitForIdle()
}

/** Clicks the icon described by the string. */
fun AppTest.clickIcon(id: Int) {
    compose.onNodeWithContentDescription(str(id)).performClick()
    compose.waitForIdle()
}

fun AppTest.retype(labelId: Int, text: String) =
    compose.onNode(hasSetTextAction() and hasText(str(labelId), substring = true)).performTextReplacement(text)

fun AppTest.back() {
    compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    compose.waitForIdle()
}

fun AppTest.webView(): WebView? {
    fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    return find(compose.activity.window.decorView)
}

/** Waits until the in-app web view has loaded that path of the active base URL. */
fun AppTest.waitPage(path: String) = waitUntil { webView()?.let { shadowOf(it).lastLoadedUrl } == server.baseUrl + path }

/** The share chooser the app started, if any. */
fun AppTest.startedChooser(): Intent? =
    generateSequence { shadowOf(compose.activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }

/** Waits on state outside the UI, running the main looper and moving its clock meanwhile. */
fun AppTest.waitFor(condition: () -> Boolean) = waitUntil {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    condition()
}

/** Waits until no call to the path is out: a late answer could undo the next step (a session check a sign-out, a cart load a change). */
fun AppTest.waitCallsTo(path: String, client: OkHttpClient = vm.getHttpClient()) =
    waitFor { client.dispatcher.run { runningCalls() + queuedCalls() }.none { it.request().url.encodedPath == path } }

/** Waits for the catalog download the start launched in the background. */
fun AppTest.waitCatalogSynced() = waitFor { runBlocking { vm.preferencesManager.getLastCatalogSync() > 0 } }

/** Runs a store write off the main thread, which keeps running (writes queued from the app may need it); capture what it uses first. */
fun AppTest.inBackground(block: suspend () -> Unit) {
    val job = CoroutineScope(Dispatchers.IO).launch { block() }
    waitFor { job.isCompleted }
}
