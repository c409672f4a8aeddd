package com.vellara.launcher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.vellara.launcher.ui.theme.launcherAccent
import com.vellara.launcher.ui.theme.launcherSurface
import com.vellara.launcher.ui.theme.launcherTextPrimary

/** The settings menu behind the gear: one entry for the wallpaper sheet and one for the apps sheet. */
@Composable
fun ConfigMenuSheet(onDismiss: () -> Unit, onOpenWallpaper: () -> Unit, onOpenApps: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.padding(8.dp),
            shape = RoundedCornerShape(24.dp),
            color = launcherSurface,
        ) {
            Column(
                modifier = Modifier.padding(28.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                Text(
                    text = "Configuración",
                    color = launcherTextPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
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
    }
}
