/*
 * Plain value holder of three strings: a slug, a name and an icon.
 */
package com.evbevia.app.domain.model

data class Category(
    val slug: String,
    val name: String,
    val icon: String
)
