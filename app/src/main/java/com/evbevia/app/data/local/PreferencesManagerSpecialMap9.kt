package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the preferences flow to the notifications flag, on by default
class PreferencesManagerSpecialMap9(private val source: kotlinx.coroutines.flow.Flow<Preferences>, private val manager: com.evbevia.app.data.local.PreferencesManager) : Flow<Boolean> {
    /**
     * Forwards one Boolean per preferences snapshot through the mapping collector; unchanged
     * values are still re-emitted.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(PreferencesManagerSpecialMap9Collector(collector, manager))
    }
}
