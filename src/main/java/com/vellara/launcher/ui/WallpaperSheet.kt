/*
 * Shows the wallpaper dialog and turns each choice into a callback: the image entry calls
 * onPickImage, and each solid preset calls onPickSolidColor with its own ARGB int. WallpaperSheet
 * fills the shared SheetDialog frame, whose column stacks the entries 20dp apart under the title.
 * ColorSwatch keeps one interaction source, reads focus from it and hands the same source to
 * dpadClickable, and animates its size and border from that focus state.
 */
package com.vellara.launcher.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.vellara.launcher.ui.theme.launcherAccent
import com.vellara.launcher.ui.theme.launcherSurface
import com.vellara.launcher.ui.theme.launcherTextPrimary
import com.vellara.launcher.wallpaper.SOLID_WALLPAPER_PRESETS

/**
 * Dialog for changing the wallpaper: either "choose image" or one of a row of
 * solid-color presets.
 */
@Composable
fun WallpaperSheet(
    onDismiss: () -> Unit,
    onPickImage: () -> Unit,
    onPickSolidColor: (Int) -> Unit,
) {
    // The lambda runs in the frame's ColumnScope, so the three children below become column
    // entries separated by the frame's 20dp spacing.
    SheetDialog(title = "Fondo de pantalla", onDismiss = onDismiss) {
        FocusHighlightText(
            text = "Elegir imagen",
            onClick = onPickImage,
            color = launcherAccent,
            style = MaterialTheme.typography.bodyLarge,
        )
        Text(
            text = "Color sólido",
            color = launcherTextPrimary,
            style = MaterialTheme.typography.bodyMedium,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // One swatch per preset, in list order; each lambda captures its own color, so the
            // callback receives that swatch's value.
            SOLID_WALLPAPER_PRESETS.forEach { color ->
                ColorSwatch(colorArgb = color, onClick = { onPickSolidColor(color) })
            }
        }
    }
}

/** The frame of the settings dialogs: a rounded surface with [title] above [content]. */
@Composable
internal fun SheetDialog(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Default dialog properties are used, so a back press or a tap outside requests dismissal
    // through onDismiss.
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
                    text = title,
                    color = launcherTextPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
                // Called inside the padded column, so the caller's content sits 28dp in from the
                // surface edge and 20dp below the title.
                content()
            }
        }
    }
}

/** Circular color preset that scales up and gets a thicker accent border while focused. */
@Composable
private fun ColorSwatch(colorArgb: Int, onClick: () -> Unit) {
    // Remembered so the same source, and the focus it records, survives recomposition; a fresh
    // source on each pass would reset focused to false.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // Eases between 1 and 1.2 whenever focus flips instead of jumping.
    val scale by animateFloatAsState(
        targetValue = if (focused) 1.2f else 1f,
        label = "swatch-scale",
    )
    // Scaling happens in the graphics layer, so layout stays 40dp: at 1.2 the swatch draws 48dp,
    // spilling 4dp per side into the 16dp row gap without moving its neighbors. Clipping before
    // the background keeps the fill circular.
    Box(
        modifier = Modifier
            .size(40.dp)
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(CircleShape)
            .background(Color(colorArgb))
            .border(
                width = if (focused) 3.dp else 1.dp,
                color = if (focused) launcherAccent else launcherAccent.copy(alpha = 0.4f),
                shape = CircleShape,
            )
            .dpadClickable(interactionSource, onClick),
    )
}
