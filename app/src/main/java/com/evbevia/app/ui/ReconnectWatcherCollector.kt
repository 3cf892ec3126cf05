/*
 * Reacts to a Boolean connectivity flow: on each false-to-true change it reloads config, groups,
 * featured products, the catalog when a sync is due, the cart and the profile into the view
 * model's state. The previous value lives in the shared BooleanRef, so repeated true emissions
 * reload nothing.
 */
package com.evbevia.app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class ReconnectWatcherCollector(
    private val wasOnline: Ref.BooleanRef,
    private val scope: CoroutineScope,
    private val model: MainViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Reload remote data only when going from offline to online
        if (value && !wasOnline.element) {
            // A failure here silently skips the remaining reloads, and the flag is still set
            // below, so nothing retries until the next offline-to-online change.
            runCatching {
                model._appConfig.value = model.configRepository.loadConfig()
                
                model._groups.value = model.configRepository.getGroups(model.language.value).sortedByDescending {
                    it.productCount
                }
                
                model._featuredProducts.value = model.configRepository.getFeatured(model.language.value)
                
                if (model.productRepository.needsSync(model.language.value)) {
                    model.productRepository.syncCatalog(model.language.value)
                    model._products.value = model.productRepository.getLocalProducts()
                }
                
                model.refreshCart()
                model.refreshProfile()
            }
        }
        wasOnline.element = value
    }
}
