/*
 * Lays out the given apps side by side, working out one tile size from the width the row is given
 * and passing it to every AppTile so all tiles match. A click on a tile reports that tile's
 * AppEntry through onLaunch.
 */
package com.vellara.launcher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellara.launcher.apps.AppEntry

private val ROW_HORIZONTAL_PADDING = 48.dp
private val TILE_SPACING = 32.dp
private val MAX_TILE_SIZE = 160.dp

/**
 * A centered row of app tiles. Each tile is sized so that all of them fit the
 * available width, but never larger than [MAX_TILE_SIZE]. Draws nothing when
 * [apps] is empty.
 */
@Composable
fun FeaturedRow(
    apps: List<AppEntry>,
    onLaunch: (AppEntry) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning early also keeps n from being zero in the size division below.
    if (apps.isEmpty()) return
    BoxWithConstraints(modifier
        .fillMaxWidth()
        .padding(horizontal = ROW_HORIZONTAL_PADDING, vertical = 12.dp)
    ) {
        val spacing = TILE_SPACING
        val n = apps.size
        // The padding is on the box itself, so maxWidth is the width left inside it. For example,
        // 600dp across 4 apps gives (600 − 3·32) / 4 = 126dp per tile.
        val fittedSize = (maxWidth - spacing * (n - 1)) / n
        // With 600dp and 2 apps, the fitted size would be 284dp, so it is capped at 160dp and the
        // spare width is centered by the row's arrangement.
        val tileSize = minOf(MAX_TILE_SIZE, fittedSize)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top,
        ) {
            // Each onClick lambda captures its own app, so the launch goes to the tile that was
            // clicked.
            apps.forEach { app ->
                AppTile(
                    app = app,
                    onClick = { onLaunch(app) },
                    tileSize = tileSize,
                )
            }
        }
    }
}
