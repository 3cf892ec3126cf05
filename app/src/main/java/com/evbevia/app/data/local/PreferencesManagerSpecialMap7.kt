package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the preferences flow to the theme mode, "system" when unset
class PreferencesManagerSpecialMap7(private val source: kotlinx.coroutines.flow.Flow<Preferences>, private val manager: com.evbevia.app.data.local.PreferencesManager) : Flow<String> {
    /**
     * Every preferences snapshot is mapped to a theme mode string; the resulting value is never
     * null.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(PreferencesManagerSpecialMap7Collector(collector, manager))
    }
}
