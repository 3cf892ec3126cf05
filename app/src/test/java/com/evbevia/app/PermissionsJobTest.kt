/*
 * Starts the app with the notification permission denied and checks the permissions screen. The
 * battery entry opens the system settings page, Continue requests only POST_NOTIFICATIONS, and the
 * recorded answer sets vm.permissionsGranted. A stored grant also skips the screen on a later
 * launch.
 */
package com.evbevia.app

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PermissionsJobTest : AppFlowTest() {
    override val notificationsGranted = false

    // Job 2: a special permission opens its settings page; Continue requests the denied one; the answer is stored.
    @Test fun continueRequestsTheDeniedPermissionAndStoresTheAnswer() {
        waitText(str(R.string.sa_perm_title), timeout = 60_000)
        clickRes(R.string.sa_perm_battery)
        // Robolectric records started activities instead of running them, so the intent can be
        // inspected.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(compose.activity).nextStartedActivity.action)
        clickRes(R.string.sa_continue)
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), request.requestedPermissions)
        waitText(str(R.string.sa_next))
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // Robolectric does not answer permission requests, so the grant is set on the shadow and
        // the result is sent to the activity directly.
        compose.runOnUiThread { compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED)) }
        idleUntil { vm.permissionsGranted.value }
    }

    // Splash rule: the stored grant skips the permissions screen even while the system still denies it.
    @Test fun storedGrantSkipsThePermissionsScreen() {
        waitText(str(R.string.sa_perm_title), timeout = 60_000)
        compose.runOnUiThread { vm.setPermissionsGranted() }
        idleUntil { vm.permissionsGranted.value }
        // After relaunch the system still denies the permission; only the stored flag can skip the
        // screen.
        relaunch()
        waitText(app.getString(R.string.sa_next))
        assertFalse(has(app.getString(R.string.sa_perm_title)))
    }
}
