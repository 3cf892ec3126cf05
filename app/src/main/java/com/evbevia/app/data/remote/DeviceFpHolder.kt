package com.evbevia.app.data.remote

import android.content.Context
import com.evbevia.app.util.DeviceFingerprint
import javax.inject.Inject
import javax.inject.Singleton

/**
 * App-lifetime singleton that holds the device fingerprint produced by
 * [DeviceFingerprint.get], so the OkHttp interceptor doesn't need a Context.
 */
@Singleton
class DeviceFpHolder @Inject constructor() {
    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    lateinit var fingerprint: String
        private set

    /**
     * Call once before [fingerprint] is read.
     */
    fun init(context: Context) {
        // Calling init again replaces the stored value.
        fingerprint = DeviceFingerprint.get(context)
    }
}
