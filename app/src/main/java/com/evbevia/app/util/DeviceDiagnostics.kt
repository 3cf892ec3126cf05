package com.evbevia.app.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.os.StatFs
import java.util.Locale
import java.util.TimeZone

/** Facts about the device sent with the device fingerprint. */
object DeviceDiagnostics {
    private const val MB = 1024L * 1024L

    fun deviceLocale(): String = Locale.getDefault().toLanguageTag()

    fun timezone(): String = TimeZone.getDefault().id

    fun screenWidthPx(ctx: Context): Int = ctx.resources.displayMetrics.widthPixels

    fun screenHeightPx(ctx: Context): Int = ctx.resources.displayMetrics.heightPixels

    fun screenDensity(ctx: Context): String = "${ctx.resources.displayMetrics.densityDpi}dpi"

    fun networkType(ctx: Context): String {
        val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return "unknown"
        val caps = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) } ?: return "none"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    fun primaryAbi(): String = Build.SUPPORTED_ABIS.firstOrNull().orEmpty()

    fun totalRamMb(ctx: Context): Int {
        val info = ActivityManager.MemoryInfo()
        ctx.getSystemService(ActivityManager::class.java)?.getMemoryInfo(info)
        return (info.totalMem / MB).toInt()
    }

    fun totalInternalStorageMb(): Int =
        runCatching { (StatFs(Environment.getDataDirectory().path).totalBytes / MB).toInt() }.getOrDefault(0)

    /** Each permission the app declares, with whether it is granted. */
    fun permissionsSnapshot(ctx: Context): Map<String, Boolean> {
        val declared = runCatching {
            ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        }.getOrNull().orEmpty()
        return declared.associateWith { ctx.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    }
}
