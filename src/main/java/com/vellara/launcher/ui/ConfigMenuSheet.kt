package com.vellara.launcher.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.vellara.launcher.ui.theme.launcherAccent

/** The settings menu behind the gear: one entry for the wallpaper sheet and one for the apps sheet. */
@Composable
fun ConfigMenuSheet(onDismiss: () -> Unit, onOpenWallpaper: () -> Unit, onOpenApps: () -> Unit) {
    SheetDialog(title = "Configuración", onDismiss = onDismiss) {
        FocusHighlightText(
            text = "Fondo de pantalla",
            onClick = onOpenWallpaper,
            color = launcherAccent,
            style = MaterialTheme.typography.bodyLarge,
        )
        FocusHighlightText(
            text = "Apps",
            onClick = onOpenApps,
            color = launcherAccent,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
