package com.vellara.launcher.apps

import android.graphics.Bitmap

/** One launchable app as the grid, the featured row and the apps sheet show it. */
data class AppEntry(val packageName: String, val label: String, val icon: Bitmap)
