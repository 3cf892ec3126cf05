package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the preferences flow to the stored user phone
class UserPhoneFlow(private val source: Flow<Preferences>, private val manager: PreferencesManager) : Flow<String?> {
    /**
     * Collecting subscribes to the source once and forwards one phone value per preferences
     * snapshot, including repeated identical values.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(UserPhoneCollector(collector, manager))
    }
}
