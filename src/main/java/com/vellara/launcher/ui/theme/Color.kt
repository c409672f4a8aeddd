/*
 * Shared colours: accent, tile surface and text shades for launcher composables.
 */
package com.vellara.launcher.ui.theme

import androidx.compose.ui.graphics.Color

val launcherAccent = Color(0xFF4FC3F7)
val launcherSurface = Color(0xF0202833)
val launcherTextPrimary = Color(0xFFFFFFFF)
val launcherTextSecondary = Color(0xFFB8C2CC)
