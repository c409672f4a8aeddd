/*
 * Shows a full-width dialog listing every app with controls to feature or hide it. The caller owns
 * all state: this code only reads hiddenPackages and featuredPackages and reports taps by package
 * name through onToggleHidden and onToggleFeatured. A row changes only after the caller updates
 * those collections and the dialog recomposes. AppsSettingsSheet builds the scrolling list, and
 * AppSettingsRow draws one app with its two toggles.
 */
package com.vellara.launcher.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.vellara.launcher.apps.AppEntry
import com.vellara.launcher.ui.theme.launcherAccent
import com.vellara.launcher.ui.theme.launcherSurface
import com.vellara.launcher.ui.theme.launcherTextPrimary
import com.vellara.launcher.ui.theme.launcherTextSecondary

@Composable
fun AppsSettingsSheet(
    apps: List<AppEntry>,
    hiddenPackages: Set<String>,
    featuredPackages: List<String>,
    onDismiss: () -> Unit,
    onToggleHidden: (String) -> Unit,
    onToggleFeatured: (String) -> Unit,
) {
    // Turning off the platform default width lets the Surface's fillMaxWidth(0.9f) set the dialog
    // width instead of the system's narrower default.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(
            modifier = Modifier
                .padding(24.dp)
                .fillMaxWidth(0.9f),
            shape = RoundedCornerShape(24.dp),
            color = launcherSurface,
        ) {
            Column(modifier = Modifier.padding(28.dp)) {
                Text(
                    text = "Apps",
                    style = MaterialTheme.typography.titleMedium,
                    color = launcherTextPrimary,
                    modifier = Modifier.padding(bottom = 16.dp),
                )

                // The 480 dp height cap keeps a long app list inside the dialog, where it scrolls
                // rather than pushing the dialog past the screen.
                LazyColumn(
                    modifier = Modifier.heightIn(max = 480.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Lazy list keys must be unique, so each packageName may appear only once in
                    // apps.
                    items(apps, key = { it.packageName }) { app ->
                        val isHidden = app.packageName in hiddenPackages
                        // featuredPackages is a List, so this membership test scans it once for
                        // every row shown.
                        val isFeatured = app.packageName in featuredPackages
                        // Each lambda captures this row's packageName, so the row itself never
                        // needs to know which package it toggles.
                        AppSettingsRow(
                            app = app,
                            isHidden = isHidden,
                            isFeatured = isFeatured,
                            onToggleHidden = { onToggleHidden(app.packageName) },
                            onToggleFeatured = { onToggleFeatured(app.packageName) },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun AppSettingsRow(
    app: AppEntry,
    isHidden: Boolean,
    isFeatured: Boolean,
    onToggleHidden: () -> Unit,
    onToggleFeatured: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label beside it already names the app.
        Image(
            bitmap = app.icon.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.size(36.dp),
        )
        // Weight 1 gives the label all the width the toggles leave, and long names end in an
        // ellipsis. Hidden apps use the secondary colour so they look dimmed.
        Text(
            text = app.label,
            modifier = Modifier.weight(1f),
            color = if (isHidden) launcherTextSecondary else launcherTextPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
        Column(horizontalAlignment = Alignment.End) {
            // The text and accent colour switch on isFeatured; tapping calls the caller's toggle
            // for this package.
            FocusHighlightText(
                text = if (isFeatured) "★ Destacada" else "Destacar",
                color = if (isFeatured) launcherAccent else launcherTextSecondary,
                onClick = onToggleFeatured,
                style = MaterialTheme.typography.bodySmall,
            )
            // The text shows the opposite action: "Mostrar" while the app is hidden and "Ocultar"
            // while it is visible.
            FocusHighlightText(
                text = if (isHidden) "Mostrar" else "Ocultar",
                color = launcherTextSecondary,
                onClick = onToggleHidden,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
