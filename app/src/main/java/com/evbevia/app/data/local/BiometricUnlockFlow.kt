/*
 * A cold Boolean flow: each collect call opens a fresh subscription to the source preferences.
 */
package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the preferences flow to the biometric unlock flag
class BiometricUnlockFlow(private val source: Flow<Preferences>, private val manager: PreferencesManager) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Suspends for as long as the source keeps emitting.
        source.collect(BiometricUnlockCollector(collector, manager))
    }
}
