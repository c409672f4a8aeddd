package com.vellara.launcher.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.ripple
import androidx.compose.ui.Modifier

/**
 * Focusable and clickable: selected by a tap, the D-pad centre or Enter (clickable handles those
 * keys while focused). Focus and presses are reported through [interactionSource].
 */
fun Modifier.dpadClickable(interactionSource: MutableInteractionSource? = null, onClick: () -> Unit): Modifier =
    clickable(interactionSource = interactionSource, indication = ripple(), onClick = onClick)
