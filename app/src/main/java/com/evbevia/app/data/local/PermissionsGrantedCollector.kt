/*
 * Emits the permissions-granted flag for each preferences snapshot it receives. A key that was
 * never written reads as false, meaning not granted.
 */
package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PermissionsGrantedCollector(
    private val collector: FlowCollector<Boolean>,
    private val manager: PreferencesManager
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[manager.permissionsGrantedKey] ?: false)
    }
}
