/*
 * UI tests of the cart screen and the cart reminder worker. Each test first gets a fresh
 * WorkManager, so the unique "cart_reminder" work it inspects was enqueued in that test.
 * runReminder runs a separate one-time CartReminderWorker and waits for it to succeed, and
 * notifications then reads what Robolectric's notification manager holds. Cart changes are checked
 * both on screen, through the totals, and in the requests the server logged.
 */
package com.evbevia.app

import android.app.NotificationManager
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.evbevia.app.worker.CartReminderWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CartJobsTest : AppTest() {
    private val wm get() = WorkManager.getInstance(compose.activity)
    private val notifications get() = shadowOf(compose.activity.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * setDelegate swaps the instance that getInstance returns, so unique-work queries only see
     * work enqueued after this point.
     */
    @Before fun freshWorkManager() =
        WorkManagerImpl.setDelegate(WorkManagerImpl(compose.activity.applicationContext, Configuration.Builder().build()))

    /**
     * single() fails if the unique work has no entry or more than one.
     */
    private fun reminder() = wm.getWorkInfosForUniqueWork("cart_reminder").get().single()

    /**
     * Runs the worker at once instead of waiting out the scheduled delay.
     */
    private fun runReminder(): Unit = OneTimeWorkRequestBuilder<CartReminderWorker>().build().let { r ->
        wm.enqueue(r)
        waitUntil { wm.getWorkInfoById(r.id).get()?.state == WorkInfo.State.SUCCEEDED }
    }

    // Job 7: quantities change on the server, 0 and Remove drop lines, guests go to login (past the
    // catalog's "View cart" message), clear cancels the reminder.
    @Test fun cartChangesQuantitiesRemovesClearsAndSendsGuestsToLogin() {
        toHome()
        addToCart("amoxicillin-500", "ibuprofen-400")
        type(R.string.sa_search_hint, "acetaminophen")
        clickIcon(R.string.sa_search)
        // The search must narrow the list to one product, so the only Add button belongs to it.
        waitFor { vm.products.value.map { it.id } == listOf("acetaminophen-500") }
        clickRes(R.string.sa_add)
        waitText(str(R.string.view_cart))
        clickRes(R.string.nav_cart)
        waitText("Ibuprofen 400 mg Tablets")
        // Prices traced from the totals: three items at one each make 9.80; a second amoxicillin
        // raises it to 14.30, so amoxicillin is 4.50; acetaminophen alone is left at 2.10, so
        // ibuprofen is 3.20.
        waitText(str(R.string.sb_total, 9.80))
        waitCallsTo("/api/mobile/cart/")
        click(str(R.string.sb_plus))
        waitText(str(R.string.sb_total, 14.30))
        // Plus sends the line's new absolute quantity, 2, not a step.
        assertEquals("""{"quantity":2}""", body("/api/mobile/cart/update/amoxicillin-500/"))
        // Minus on the second line, at quantity 1, drops it through the remove endpoint.
        clickNth(str(R.string.sb_minus), 1)
        waitGone("Ibuprofen 400 mg Tablets")
        assertTrue(requests("/api/mobile/cart/remove/ibuprofen-400/").isNotEmpty())
        clickRes(R.string.sb_remove)
        waitText(str(R.string.sb_total, 2.10))
        clickRes(R.string.sb_checkout)
        // A guest's checkout shows the login-required message and then the login screen.
        waitText(str(R.string.checkout_login_required))
        waitText(str(R.string.sc_login_title))
        back()
        waitCallsTo("/api/mobile/cart/")
        clickRes(R.string.sb_clear_cart)
        waitText(str(R.string.sb_cart_empty))
        // Clearing the cart cancels the pending reminder.
        waitUntil { reminder().state == WorkInfo.State.CANCELLED }
    }

    // Job 25: add to cart schedules the delayed reminder; its notification opens the cart.
    @Test fun addToCartSchedulesTheReminderWhoseNotificationOpensTheCart() {
        toHome()
        addToCart("amoxicillin-500")
        // The add alone enqueues the reminder with a positive delay, so it has not run yet.
        assertEquals(WorkInfo.State.ENQUEUED, reminder().state)
        assertTrue(reminder().initialDelayMillis > 0)
        runReminder()
        // Exactly one notification must exist; its PendingIntent's saved intent targets
        // MainActivity and asks for the cart tab.
        val intent = shadowOf(notifications.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("cart", intent.getStringExtra(MainActivity.EXTRA_OPEN_TAB))
    }

    // Job 25: with cart reminders off the worker posts nothing.
    @Test fun reminderWorkerPostsNothingWhenRemindersAreOff() {
        toHome()
        addToCart("amoxicillin-500")
        // Turned off after the add, so the reminder was already scheduled; the worker still runs
        // but posts nothing.
        compose.runOnUiThread { vm.setCartReminderEnabled(false) }
        waitUntil { !vm.cartReminderEnabled.value }
        runReminder()
        assertTrue(notifications.isEmpty())
    }
}
