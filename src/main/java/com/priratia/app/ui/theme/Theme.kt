/*
 * Defines the birthday colour palette and a Compose theme wrapper that applies a dark or light
 * Material 3 scheme. MyBirthTheme follows the system dark setting unless told otherwise, and
 * passes the chosen scheme to MaterialTheme around the content.
 */
package com.priratia.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// 生日主题配色
val BirthBlue = Color(0xFF5B8DEF)
val BirthIndigo = Color(0xFF6366F1)
val BirthText = Color(0xFFE8EAF6)
val BirthBackground = Color(0xFF0F1222)

/**
 * Colour roles not set here keep the darkColorScheme defaults.
 */
private val DarkColors = darkColorScheme(
    primary = BirthBlue,
    onPrimary = Color.White,
    secondary = BirthIndigo,
    background = BirthBackground,
    onBackground = BirthText,
    surface = Color(0xFF1A1E33),
    onSurface = BirthText,
    surfaceVariant = Color(0xFF232745),
    onSurfaceVariant = Color(0xFF9AA3C7),
    outline = Color(0xFF3A3F63),
)

/**
 * Swaps primary and secondary relative to the dark scheme, and leaves onPrimary and the surface
 * variants at the library defaults.
 */
private val LightColors = lightColorScheme(
    primary = BirthIndigo,
    secondary = BirthBlue,
    background = Color(0xFFF4F6FF),
    onBackground = Color(0xFF1A1E33),
    surface = Color.White,
    onSurface = Color(0xFF1A1E33),
)

@Composable
fun MyBirthTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content,
    )
}
