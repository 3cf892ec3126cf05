package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class BiometricUnlockCollector(private val collector: FlowCollector<Boolean>, private val manager: PreferencesManager) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Biometric unlock stays off until the key is explicitly written as true.
        collector.emit(value[manager.biometricUnlockEnabledKey] ?: false)
    }
}
