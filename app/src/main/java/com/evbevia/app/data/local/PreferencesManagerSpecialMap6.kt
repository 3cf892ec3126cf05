package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the preferences flow to the biometric unlock flag
class PreferencesManagerSpecialMap6(private val source: kotlinx.coroutines.flow.Flow<Preferences>, private val manager: com.evbevia.app.data.local.PreferencesManager) : Flow<Boolean> {
    /**
     * Each emission of the source yields exactly one Boolean downstream; duplicates are not
     * filtered.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(PreferencesManagerSpecialMap6Collector(collector, manager))
    }
}
