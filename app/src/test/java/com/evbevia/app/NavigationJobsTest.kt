package com.evbevia.app

import android.content.Intent
import android.net.Uri
import androidx.core.graphics.ColorUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

class NavigationJobsTest : AppFlowTest() {
    private val newIntent = MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }

    // Job 3: finishing onboarding is stored, so the next start goes straight home.
    @Test fun onboardingFinishedOnceIsRemembered() {
        toHome()
        idleUntil { vm.onboardingSeen.value }
        relaunch()
        waitText(app.getString(R.string.sa_catalog_sub))
        assertFalse(has(app.getString(R.string.sa_next)))
    }

    // Job 24: enabled and signed in, the start shows the lock; Sign out leads home signed out.
    @Test fun biometricLockAtStartOffersSignOut() {
        toHome(); signIn()
        compose.runOnUiThread { vm.setBiometricUnlockEnabled(true) }
        idleUntil { vm.biometricUnlockEnabled.value }
        val vm2 = relaunch()
        waitText(app.getString(R.string.sa_lock_title))
        waitCallsTo("/api/mobile/auth/me/", vm2.getHttpClient())
        click(app.getString(R.string.sa_sign_out))
        waitText(app.getString(R.string.sa_guest))
        idleUntil { !vm2.isLoggedIn.value }
    }

    // Splash rule: the lock applies only with a signed-in user.
    @Test fun biometricLockNeedsASignedInUser() {
        toHome()
        compose.runOnUiThread { vm.setBiometricUnlockEnabled(true) }
        idleUntil { vm.biometricUnlockEnabled.value }
        relaunch()
        waitText(app.getString(R.string.sa_catalog_sub))
        assertFalse(has(app.getString(R.string.sa_lock_title)))
    }

    // Job 26: a product link and open_tab cart / catalog (twice) / orders with an order id; then each
    // starting the app, the product link and the cart reminder's intent, ending on their screens.
    @Test fun launchLinksOpenProductCartCatalogAndOrder() {
        toHome(); signIn()
        val launch = compose.activity.intent
        fun send(i: Intent) = compose.runOnUiThread { newIntent.invoke(compose.activity, i); compose.activity.intent = launch }
        send(Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/item/amoxicillin-500/")))
        waitText(str(R.string.sa_add_to_cart))
        assertEquals("amoxicillin-500", vm.productDetail.value?.id)
        send(Intent().putExtra(MainActivity.EXTRA_OPEN_TAB, "cart"))
        waitText(str(R.string.sb_cart_empty))
        send(Intent().putExtra(MainActivity.EXTRA_OPEN_TAB, "catalog"))
        waitText(str(R.string.sa_list_view))
        clickRes(R.string.nav_home)
        waitGone(str(R.string.sa_list_view))
        send(Intent().putExtra(MainActivity.EXTRA_OPEN_TAB, "catalog"))
        waitText(str(R.string.sa_list_view))
        send(Intent().putExtra(MainActivity.EXTRA_OPEN_TAB, "orders").putExtra(MainActivity.EXTRA_ORDER_ID, "ORD-1001"))
        waitText(str(R.string.sb_order_detail_title))
        waitText(str(R.string.sb_order_id, "ORD-1001"))
        val cold = relaunch(Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/item/naproxen-250/"), app, MainActivity::class.java))
        idleUntil { cold.productDetail.value?.id == "naproxen-250" }
        waitText(app.getString(R.string.sa_add_to_cart))
        relaunch(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_OPEN_TAB, "cart")
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        waitText(app.getString(R.string.sb_cart_empty))
        // Recreated (as a language change does), the activity does not open its launch again.
        click(app.getString(R.string.nav_home))
        waitGone(app.getString(R.string.sb_cart_empty))
        relaunched!!.recreate()
        idleUntil { has(app.getString(R.string.sa_catalog_sub)) }
        assertFalse(has(app.getString(R.string.sb_cart_empty)))
    }

    // Job 28: the first back on a tab warns, the second finishes the activity.
    @Test fun backTwiceOnATabScreenExits() {
        toHome()
        back()
        waitText(str(R.string.back_again_to_exit))
        assertFalse(compose.activity.isFinishing)
        back()
        assertTrue(compose.activity.isFinishing)
        shadowOf(compose.activity).resetIsFinishing()
    }

    // Job 29: dark and light theme modes colour the background.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun themeModeSetsTheBackground() {
        toHome()
        for ((mode, dark) in listOf("dark" to true, "light" to false)) {
            compose.runOnUiThread { vm.setThemeMode(mode) }
            idleUntil { vm.themeMode.value == mode }
            compose.waitForIdle()
            val shot = compose.activity.captureWindow()
            assertEquals(mode, dark, ColorUtils.calculateLuminance(shot.getPixel(4, shot.height / 2)) < 0.5)
        }
    }
}
