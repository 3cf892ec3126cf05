package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LanguageCollector(
    private val collector: FlowCollector<String?>,
    private val manager: PreferencesManager
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val stored = value[manager.languageKey]
        if (stored != null) {
            collector.emit(stored)
        } else {
            // No stored choice: fall back to the app locale, then the device locale
            val systemLanguage = manager.currentAppLanguage() ?: manager.deviceLanguage()
            collector.emit(systemLanguage)
        }
    }
}
