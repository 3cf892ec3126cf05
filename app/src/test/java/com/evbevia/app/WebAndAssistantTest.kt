/*
 * Drives the support area through Compose against the stub backend: the live-support, guide and
 * privacy web pages, the FAQ and guide text screens, app sharing and the assistant chat. Each test
 * reaches support through toSupport, then checks what appears on screen or what the stub recorded
 * in its request log. The cookie test also calls the WebView client's callbacks directly on the UI
 * thread.
 */
package com.evbevia.app

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class WebAndAssistantTest : AppTest() {
    /**
     * Starts from home and waits for the support intro text, so every later press acts on a loaded
     * support screen.
     */
    private fun toSupport() {
        toHome()
        press(R.string.nav_support)
        waitText(str(R.string.sc_support_intro))
    }

    /**
     * onNode needs exactly one matching node, so the screen must hold a single text field and a
     * single control described by the send string.
     */
    private fun ask(question: String) {
        compose.onNode(hasSetTextAction()).performTextInput(question)
        compose.onNode(hasContentDescription(str(R.string.send))).performClick()
    }

    @Test fun supportHubOpensLiveSupportGuideFaqShareAndAssistant() {
        toSupport()
        press(R.string.sc_support_live)
        waitPage("/support/live/?auto=1&embed=1")
        back()
        press(R.string.guide_title)
        waitText(str(R.string.sc_guide_p1))
        back()
        press(R.string.sc_faq_title)
        waitText(str(R.string.sc_faq_q_order))
        back()
        press(R.string.share_app_title)
        assertTrue(startedChooser() != null)
        press(R.string.sc_support_assistant)
        waitText(str(R.string.ai_title))
    }

    @Test fun faqGuideAndPrivacyShowTheirTextAndWebVersions() {
        toSupport()
        press(R.string.sc_faq_title)
        waitText(str(R.string.sc_faq_a_order))
        back()
        press(R.string.guide_title)
        press(R.string.sc_web_version)
        waitPage("/guide/")
        back()
        back()
        press(R.string.nav_profile)
        press(R.string.sc_about_title)
        press(R.string.privacy_title)
        waitText(str(R.string.sc_privacy_p1))
        press(R.string.sc_web_version)
        waitPage("/privacy/")
    }

    @Test fun webViewSharesCookiesBothWaysAndOpensProductLinks() {
        toSupport()
        press(R.string.sc_support_live)
        waitPage("/support/live/?auto=1&embed=1")
        // Reads the sessionid that the app sent on its latest /api/ call, splitting the header on
        // "; " because StubServer joins cookie values that way; the !! make the test fail if there
        // is no such call or cookie.
        val session = server.requests.last { it.path.startsWith("/api/") }.headers["cookie"]!!.split("; ").first { it.startsWith("sessionid=") }
        assertTrue(CookieManager.getInstance().getCookie(server.baseUrl).contains(session))
        // The reverse direction: a cookie set only in the WebView store must appear on a later
        // cart request from the app, and waitFor polls until one does.
        CookieManager.getInstance().setCookie(server.baseUrl, "webpref=compact; Path=/")
        val web = webView()!!
        val client = web.webViewClient
        compose.runOnUiThread { client.onPageFinished(web, web.url) }
        compose.runOnUiThread { vm.refreshCart() }
        waitFor { requests("/api/mobile/cart/").last().headers["cookie"].orEmpty().contains("webpref=compact") }
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(server.baseUrl + "/item/amoxicillin-500/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        var handled = false
        // runOnUiThread blocks until the lambda returns, so handled is set before it is asserted.
        compose.runOnUiThread { handled = client.shouldOverrideUrlLoading(web, link) }
        assertTrue(handled)
        waitText("Amoxicillin 500 mg Capsules", substring = true)
    }

    @Test fun assistantAnswersKeepsTheSessionAndReportsFailures() {
        toSupport()
        press(R.string.sc_support_assistant)
        waitText(str(R.string.ai_status_ready))
        ask("Do you have amoxicillin?")
        waitText("Amoxicillin 500 mg Capsules", substring = true)
        ask("And ibuprofen?")
        waitText("Ibuprofen", substring = true)
        // The second chat request must reuse the session_id from the first reply; a stub count of
        // 2 for that id shows that both questions landed in one session.
        val sid = Regex("\"session_id\":\"([^\"]+)\"").find(requests("/ai/api/chat/")[1].body)!!.groupValues[1]
        assertEquals(2, server.chatMessageCount(sid))
        // A blank message sent from the keyboard must not reach the stub, which is why exactly
        // three chat requests are expected after Vitamin C.
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNode(hasSetTextAction()).performImeAction()
        server.aiAvailable = false
        ask("Vitamin C?")
        waitText("(503): Assistant unavailable", substring = true)
        assertEquals(3, requests("/ai/api/chat/").size)
        back()
        press(R.string.sc_support_assistant)
        waitText(str(R.string.ai_status_unavailable))
    }
}
