package com.evbevia.app.util

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate

/**
 * String resources in the app's current language, for code without a Context (repositories, view
 * model). The Application calls init before anything asks.
 */
object UiStrings {
    private lateinit var app: Context

    fun init(context: Context) {
        app = context.applicationContext
    }

    fun get(id: Int, vararg args: Any): String {
        val locale = AppCompatDelegate.getApplicationLocales().get(0)
        val res = if (locale == null) {
            app.resources
        } else {
            app.createConfigurationContext(Configuration(app.resources.configuration).apply { setLocale(locale) }).resources
        }
        return if (args.isEmpty()) res.getString(id) else res.getString(id, *args)
    }
}
