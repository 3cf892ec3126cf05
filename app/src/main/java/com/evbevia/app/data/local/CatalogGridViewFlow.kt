package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the preferences flow to the catalog grid view flag, on by default
class CatalogGridViewFlow(private val source: Flow<Preferences>, private val manager: PreferencesManager) : Flow<Boolean> {
    /**
     * Forwards one Boolean per preferences snapshot, wrapping the downstream collector in a
     * mapping collector for each collection.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(CatalogGridViewCollector(collector, manager))
    }
}
