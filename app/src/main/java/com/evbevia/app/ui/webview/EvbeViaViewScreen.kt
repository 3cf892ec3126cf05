package com.evbevia.app.ui.webview

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.evbevia.app.R
import com.evbevia.app.data.remote.CookieSyncManager

private val itemPath = Regex("/item/([^/]+)/")

// A site page in a WebView that shares cookies with the app; product links open the native screen.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EvbeViaViewScreen(
    title: String,
    path: String,
    onBack: () -> Unit,
    cookieSync: CookieSyncManager,
    onProductClick: (productId: String) -> Unit,
    baseUrl: String,
) {
    val url = remember(baseUrl, path) {
        if (path.startsWith("http://") || path.startsWith("https://")) path
        else baseUrl.trimEnd('/') + (if (path.startsWith("/")) path else "/$path")
    }
    val currentOnProductClick by rememberUpdatedState(onProductClick)
    val currentOnBack by rememberUpdatedState(onBack)
    var webView by remember { mutableStateOf<WebView?>(null) }
    var loading by remember { mutableStateOf(true) }
    val goBack = {
        val w = webView
        if (w != null && w.canGoBack()) w.goBack() else currentOnBack()
    }
    BackHandler(onBack = goBack)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = goBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
            key(url) {
                AndroidView(
                    factory = { ctx ->
                        WebView(ctx).apply {
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true
                            webViewClient = object : WebViewClient() {
                                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                                    val id = itemPath.find(request.url.path.orEmpty())?.groupValues?.get(1)
                                    if (id.isNullOrEmpty()) return false
                                    currentOnProductClick(id)
                                    return true
                                }

                                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                                    loading = true
                                }

                                override fun onPageFinished(view: WebView?, url: String?) {
                                    loading = false
                                    cookieSync.syncFromWebView()
                                }
                            }
                            cookieSync.syncToWebView()
                            loadUrl(url)
                            webView = this
                        }
                    },
                    onRelease = { if (webView === it) webView = null; it.destroy() },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}
