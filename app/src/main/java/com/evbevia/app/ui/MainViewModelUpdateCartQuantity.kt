package com.evbevia.app.ui

private suspend fun MainViewModel.updateCartQuantity(productId: String, quantity: Int) {
    // Zero or negative quantity removes the item instead of updating it.
    if (quantity <= 0) {
        removeFromCart(productId)
        return
    }
    cartRepository.updateCartQuantity(productId, quantity)
        .onSuccess { _cartItems.value = it }
        .onFailure { _error.value = it.message }
}
