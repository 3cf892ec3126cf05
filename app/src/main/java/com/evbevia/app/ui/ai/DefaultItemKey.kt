/*
 * A key function that returns null for every item, whatever its value.
 */
package com.evbevia.app.ui.ai

internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
