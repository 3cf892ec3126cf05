package com.evbevia.app.data.remote

import okhttp3.Cookie

internal fun Cookie.toWebViewString(): String = buildString {
    append("$name=$value")
    // Host-only cookies get no Domain attribute, so WebView also keeps them host-only.
    if (!hostOnly && domain.isNotBlank()) append("; Domain=$domain")
    append("; Path=${path.ifBlank { "/" }}")
    if (secure) append("; Secure")
    if (httpOnly) append("; HttpOnly")
}
