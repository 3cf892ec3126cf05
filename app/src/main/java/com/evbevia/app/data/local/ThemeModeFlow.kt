package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the preferences flow to the theme mode, "system" when unset
class ThemeModeFlow(private val source: Flow<Preferences>, private val manager: PreferencesManager) : Flow<String> {
    /**
     * Every preferences snapshot is mapped to a theme mode string; the resulting value is never
     * null.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(ThemeModeCollector(collector, manager))
    }
}
