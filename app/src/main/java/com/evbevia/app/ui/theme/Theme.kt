package com.evbevia.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The shop's branding colour (MobileBrandingDto's default). */
val PharmaPrimary = Color(0xFF008C69)

/** themeMode is "system", "light" or "dark"; any other value follows the system. */
@Composable
fun PharmaTheme(themeMode: String, content: @Composable () -> Unit) {
    val dark = when (themeMode) {
        "light" -> false
        "dark" -> true
        else -> isSystemInDarkTheme()
    }
    MaterialTheme(
        colorScheme = if (dark) darkColorScheme(primary = Color(0xFF4FD1A5)) else lightColorScheme(primary = PharmaPrimary),
        content = content,
    )
}
