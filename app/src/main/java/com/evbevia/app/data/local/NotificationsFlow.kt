package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the preferences flow to the notifications flag, on by default
class NotificationsFlow(private val source: Flow<Preferences>, private val manager: PreferencesManager) : Flow<Boolean> {
    /**
     * Forwards one Boolean per preferences snapshot through the mapping collector; unchanged
     * values are still re-emitted.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(NotificationsCollector(collector, manager))
    }
}
