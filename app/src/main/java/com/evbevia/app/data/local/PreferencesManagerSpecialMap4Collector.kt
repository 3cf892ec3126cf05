package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferencesManagerSpecialMap4Collector<T>(private val collector: FlowCollector<Boolean>, private val manager: com.evbevia.app.data.local.PreferencesManager) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException if anything other than Preferences is emitted; T is
        // unchecked.
        val it = value as Preferences
        // An absent key reads as false, so a fresh install reports logged out.
        collector.emit(it[manager.isLoggedInKey] ?: false)
    }
}
