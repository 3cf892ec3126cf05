package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the preferences flow to the catalog grid view flag, on by default
class PreferencesManagerSpecialMap8(private val source: kotlinx.coroutines.flow.Flow<Preferences>, private val manager: com.evbevia.app.data.local.PreferencesManager) : Flow<Boolean> {
    /**
     * Forwards one Boolean per preferences snapshot, wrapping the downstream collector in a
     * mapping collector for each collection.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(PreferencesManagerSpecialMap8Collector(collector, manager))
    }
}
