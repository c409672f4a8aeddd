/*
 * Draws the app list as a lazily built grid of focusable tiles, with as many columns as the width
 * holds. AppGrid only lays out the items and keys them, while AppTile draws each one. Focus flows
 * from the tile's clickable into a remembered interaction source, which recolours the border. A
 * click or the D-pad centre calls the callback with that app. AppTile takes its size as a
 * parameter, so callers can draw it at sizes other than the grid's.
 */
package com.vellara.launcher.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.vellara.launcher.apps.AppEntry
import com.vellara.launcher.ui.theme.launcherAccent
import com.vellara.launcher.ui.theme.launcherSurface
import com.vellara.launcher.ui.theme.launcherTextPrimary

/**
 * Side of the square icon tile; each column needs this plus 24.dp, so a 1280.dp wide grid less
 * 96.dp of side padding holds 1184 / 144 = 8 columns.
 */
private val GRID_TILE_SIZE = 120.dp

/** Every visible app as a tile, in as many columns as the width holds. */
@Composable
fun AppGrid(apps: List<AppEntry>, onAppClick: (AppEntry) -> Unit, modifier: Modifier = Modifier) {
    LazyVerticalGrid(
        columns = GridCells.Adaptive(GRID_TILE_SIZE + 24.dp),
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 48.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Keys must be unique within the grid; the distinctBy in listLaunchableApps gives one
        // entry per package, and keying by it keeps each tile's remembered state with its app when
        // the list changes.
        items(apps, key = { it.packageName }) { app ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The Column centres the fixed-width tile in the adaptive cell, which is at least
                // 24.dp wider and takes a share of any leftover width.
                AppTile(app = app, onClick = { onAppClick(app) }, tileSize = GRID_TILE_SIZE)
            }
        }
    }
}

/** The app's icon on a rounded tile with its label below; the tile gets an accent border while focused. */
@Composable
fun AppTile(app: AppEntry, onClick: () -> Unit, tileSize: Dp) {
    // Remembered so the same source survives recomposition; dpadClickable reports focus into it.
    val interactionSource = remember { MutableInteractionSource() }
    // True while the clickable holds focus, whether from the remote or from requestFocus in tests.
    val focused by interactionSource.collectIsFocusedAsState()
    Column(
        modifier = Modifier.width(tileSize),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Order matters: clip before background rounds the surface, the clickable covers the full
        // tile, and padding comes last so only the icon is inset, by a fifth of the tile (24.dp on
        // a 120.dp tile).
        Image(
            bitmap = app.icon.asImageBitmap(),
            contentDescription = app.label,
            modifier = Modifier
                .size(tileSize)
                .clip(RoundedCornerShape(16.dp))
                .background(launcherSurface)
                .border(3.dp, if (focused) launcherAccent else Color.Transparent, RoundedCornerShape(16.dp))
                .dpadClickable(interactionSource, onClick)
                .padding(tileSize / 5),
        )
        // A single ellipsised line, so a long label cannot wrap and make one cell taller than the
        // others in its row.
        Text(
            text = app.label,
            color = launcherTextPrimary,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
