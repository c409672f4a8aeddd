@file:JvmName("LauncherPreferencesKt")

package com.vellara.launcher.apps

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.core.DataStore

internal val Context.launcherPrefsDataStore: DataStore<Preferences> by preferencesDataStore(name = "launcher_prefs")
internal val KEY_HIDDEN_PACKAGES = stringSetPreferencesKey("hidden_packages")
/**
 * One comma-joined string keeps the featured order, which a string set does not.
 */
internal val KEY_FEATURED_PACKAGES = stringPreferencesKey("featured_packages")
private const val FEATURED_DELIMITER = ","
const val FEATURED_MAX = 4

fun toggleFeaturedList(current: List<String>, packageName: String, max: Int = FEATURED_MAX): List<String> =
    when {
        // Removal works even when full; adding a fifth name to four (default max) returns the list
        // unchanged.
        packageName in current -> current - packageName
        current.size >= max -> current
        else -> current + packageName
    }

fun visibleApps(apps: List<AppEntry>, hiddenPackages: Set<String>): List<AppEntry> =
    apps.filterNot { it.packageName in hiddenPackages }

fun featuredApps(apps: List<AppEntry>, featuredPackages: List<String>): List<AppEntry> =
    featuredPackages.mapNotNull { packageName -> apps.firstOrNull { it.packageName == packageName } }
