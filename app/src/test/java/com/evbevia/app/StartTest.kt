/*
 * Checks that startup calls each listed endpoint and then shows the catalog on home.
 */
package com.evbevia.app

import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test fun startSyncsTheSessionAndCatalogThenShowsHome() {
        toHome()
        waitText("Amoxicillin", substring = true)
        for (path in listOf("/register/", "/api/mobile/config/", "/api/mobile/groups/", "/api/mobile/featured/", "/api/mobile/catalog/", "/api/device-fp/")) {
            waitUntil { requests(path).isNotEmpty() }
        }
        // The first POST already carries a non-blank CSRF token.
        assertTrue(server.requests.first { it.method == "POST" }.headers["x-csrftoken"]!!.isNotBlank())
    }
}
