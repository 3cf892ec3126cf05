package com.evbevia.app

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.evbevia.app.data.local.AppDatabase
import com.evbevia.app.ui.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** AppTest with the steps these job tests share: a second start, a looper-driven wait, back, the catalog sync. */
abstract class AppFlowTest : AppTest() {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Waits while running the main looper, its clock moving on 100 ms a turn (view-model work and delays). */
    fun idleUntil(timeout: Long = 60_000, condition: () -> Boolean) =
        waitUntil(timeout) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }

    var relaunched: ActivityScenario<MainActivity>? = null
        private set

    @After fun closeRelaunched() { relaunched?.close() }

    /** A fresh activity (the last one closed), view model and splash pass; its intent differs from the rule's so the two scenarios stay apart. */
    fun relaunch(intent: Intent = Intent(app, MainActivity::class.java)): MainViewModel {
        compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        relaunched?.close()
        var activity: MainActivity? = null
        relaunched = ActivityScenario.launch<MainActivity>(intent).onActivity { activity = it }
        return ViewModelProvider(activity!!)[MainViewModel::class.java].also { v -> idleUntil { v.isInitialized.value } }
    }

    /** Lets the start's catalog sync, which goes on after the splash, finish: the local catalog then holds all 20 products. */
    fun awaitCatalogSync() = idleUntil { vm.products.value.size == 20 }

    /** Empties the synced product table, as before a first sync. */
    fun clearLocalCatalog() = runBlocking {
        Room.databaseBuilder(app, AppDatabase::class.java, "evbevia.db").build().run { productDao().clearAll(); close() }
    }
}
