package com.evbevia.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start, outside the normal test run:  mvn -q test -Dtest=AppLauncher
 * Starts the stand-in backend, launches MainActivity under Robolectric (the app's host here), waits
 * until the splash has moved on, prints the texts on screen and writes PNG screenshots to app/target/launch/;
 * then goes on through the first-run screens to home and does the same.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher : AppTest() {
    override val notificationsGranted = false

    private fun dump(tag: String) {
        compose.waitForIdle()
        val texts = compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        println("=== [$tag] texts on screen: $texts")
        println("=== [$tag] screenshot: ${compose.captureRoot().writePng("target/launch/$tag.png").absolutePath}")
    }

    @Test fun start() {
        waitUntil(60_000) { vm.isInitialized.value }
        waitText(str(R.string.sa_continue))
        dump("1-start")
        clickRes(R.string.sa_continue)
        toHome()
        waitText("Amoxicillin", substring = true)
        dump("2-home")
    }
}
