/*
 * Shared UI steps for shop tests.
 */
package com.evbevia.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo

fun AppTest.addToCart(vararg ids: String) = ids.forEach { id ->
    val n = vm.cartItems.value.sumOf { it.quantity }
    compose.runOnUiThread { vm.addToCart(id) }
    waitUntil { vm.cartItems.value.sumOf { it.quantity } > n }
}

fun AppTest.clickNth(text: String, i: Int) {
    waitUntil { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size > i }
    // Scrolling fails on nodes outside a scrollable list; runCatching ignores that and clicks
    // anyway.
    compose.onAllNodes(hasText(text))[i].apply { runCatching { performScrollTo() } }.performClick()
    compose.waitForIdle()
}

fun AppTest.body(path: String) = requests(path).last().body
