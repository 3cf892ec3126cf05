/*
 * Boolean flow over a preferences flow. Each collection subscribes upstream again, and a
 * PermissionsGrantedCollector converts every snapshot into the permissions-granted flag.
 */
package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PermissionsGrantedFlow(
    private val upstream: Flow<Preferences>,
    private val manager: PreferencesManager
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(PermissionsGrantedCollector(collector, manager))
    }
}
