package com.vellara.launcher.apps

/** What the launcher stores: the hidden apps, and the featured ones in their chosen order. */
data class LauncherPrefsState(
    val hiddenPackages: Set<String> = emptySet(),
    val featuredPackages: List<String> = emptyList(),
)
