/*
 * Draws one line of unwrapped text that shows a translucent accent background while it holds focus
 * and runs onClick through dpadClickable. The highlight follows the interaction source that this
 * function also hands to dpadClickable.
 */
package com.vellara.launcher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.vellara.launcher.ui.theme.launcherAccent

@Composable
fun FocusHighlightText(
    text: String,
    color: Color,
    onClick: () -> Unit,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
) {
    // remember keeps the same source across recompositions, so the focus state collected from it
    // is not lost.
    val interactionSource = remember { MutableInteractionSource() }
    // A change in this state recomposes the text with the new background.
    val focused by interactionSource.collectIsFocusedAsState()
    // clip comes before background so the highlight has rounded corners. Padding comes after
    // dpadClickable, so the padded area is part of the highlighted, clickable region.
    Text(
        text = text,
        style = style,
        softWrap = false,
        maxLines = 1,
        color = color,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused) launcherAccent.copy(alpha = 0.25f) else Color.Transparent)
            .dpadClickable(interactionSource, onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
    )
}
