/*
 * Wraps a preferences flow as a Boolean flow. Each collect call re-collects the upstream, and an
 * OnboardingSeenCollector maps every snapshot to the onboarding-seen flag.
 */
package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OnboardingSeenFlow(
    private val upstream: Flow<Preferences>,
    private val manager: PreferencesManager
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(OnboardingSeenCollector(collector, manager))
    }
}
