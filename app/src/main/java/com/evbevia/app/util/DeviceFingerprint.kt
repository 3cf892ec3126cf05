package com.evbevia.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

/** A stable id of this device and install: SHA-256 of the Android id and the build's fields, in hex. */
object DeviceFingerprint {
    @SuppressLint("HardwareIds")
    fun get(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val source = listOf(androidId, Build.MANUFACTURER, Build.MODEL, Build.BRAND, Build.DEVICE, Build.HARDWARE, context.packageName)
            .joinToString("|")
        return MessageDigest.getInstance("SHA-256").digest(source.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
