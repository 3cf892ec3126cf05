package com.evbevia.app.util

/** A product or group name as shown: trimmed, with each run of whitespace made one space. */
fun displayProductName(name: String): String = name.trim().replace(Regex("\\s+"), " ")

/** The name in the given language ("en", else Persian), falling back to the generic name, then the other language. */
fun localizedLabel(lang: String, name: String, nameFa: String, nameEn: String): String =
    if (lang == "en") nameEn.ifBlank { name.ifBlank { nameFa } } else nameFa.ifBlank { name.ifBlank { nameEn } }
