package com.evbevia.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start, outside the normal test run:  mvn -q test -Dtest=AppLauncher
 * Starts the stand-in backend, launches MainActivity under Robolectric (the app's host here), waits
 * until the splash has moved on, prints the texts on screen and writes app/target/launch/start.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppLauncher {
    private val backend = StubBackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test fun start() {
        val statuses = listOf(R.string.initializing, R.string.connecting_server, R.string.loading_settings, R.string.syncing_products,
            R.string.loading_products, R.string.loading_products_server, R.string.ready).map { compose.activity.getString(it) }
        compose.waitUntil(60_000) { statuses.all { compose.onAllNodes(hasText(it)).fetchSemanticsNodes().isEmpty() } }
        compose.waitForIdle()
        val texts = compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        println("=== texts on screen: $texts")
        println("=== screenshot: ${compose.captureRoot().writePng("target/launch/start.png").absolutePath}")
    }
}
