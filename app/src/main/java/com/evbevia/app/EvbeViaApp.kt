package com.evbevia.app

import android.app.Application
import androidx.work.Configuration
import com.evbevia.app.data.remote.DeviceFpHolder
import com.evbevia.app.util.NotificationHelper
import com.evbevia.app.util.UiStrings
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class EvbeViaApp : Hilt_EvbeViaApp(), Configuration.Provider {
    @Inject lateinit var deviceFpHolder: DeviceFpHolder

    override fun onCreate() {
        super.onCreate()
        // Before the first request: the strings of repositories and view model, and the fingerprint header.
        UiStrings.init(this)
        deviceFpHolder.init(this)
        NotificationHelper.ensureChannels(this)
    }

    // Library manifests are not merged, so WorkManager initialises on demand from this provider.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
