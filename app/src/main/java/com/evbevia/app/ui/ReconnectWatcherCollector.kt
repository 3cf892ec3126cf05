package com.evbevia.app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class ReconnectWatcherCollector(
    private val wasOnline: Ref.BooleanRef,
    private val scope: CoroutineScope,
    private val model: MainViewModel
) : FlowCollector<Boolean> {
    /**
     * Compares with the previous value, so repeated true emissions trigger no reload.
     */
    override suspend fun emit(value: Boolean) {
        // Reload remote data only when going from offline to online
        if (value && !wasOnline.element) {
            // Any failure stops the remaining reload steps but still records the new state below.
            runCatching {
                this.model._appConfig.value = this.model.configRepository.loadConfig()
                
                this.model._groups.value = this.model.configRepository.getGroups(this.model.language.value).sortedByDescending {
                    it.productCount
                }
                
                this.model._featuredProducts.value = this.model.configRepository.getFeatured(this.model.language.value)
                
                // The catalog is resynced only when needed, avoiding a full download on every
                // reconnect.
                if (this.model.productRepository.needsSync(this.model.language.value)) {
                    this.model.productRepository.syncCatalog(this.model.language.value)
                    this.model._products.value = this.model.productRepository.getLocalProducts()
                }
                
                this.model.refreshCart()
                this.model.refreshProfile()
            }
        }
        wasOnline.element = value
    }
}
