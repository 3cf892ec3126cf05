package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferencesManagerSpecialMap6Collector<T>(private val collector: FlowCollector<Boolean>, private val manager: com.evbevia.app.data.local.PreferencesManager) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Throws ClassCastException when the emitted value is not Preferences, since T is not
        // constrained.
        val it = value as Preferences
        // Biometric unlock stays off until the key is explicitly written as true.
        collector.emit(it[manager.biometricUnlockEnabledKey] ?: false)
    }
}
