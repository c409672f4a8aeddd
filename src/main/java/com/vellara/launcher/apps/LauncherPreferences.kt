/*
 * Stores the launcher's hidden and featured package choices in a preferences DataStore and exposes
 * them as a flow of LauncherPrefsState. Hidden packages are kept as a string set, while featured
 * packages are kept as one comma-joined string so their order survives. The toggle methods edit
 * the store, and the top-level helpers apply the decoded state to a list of AppEntry.
 */
package com.vellara.launcher.apps

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

internal val Context.launcherPrefsDataStore: DataStore<Preferences> by preferencesDataStore(name = "launcher_prefs")
internal val KEY_HIDDEN_PACKAGES = stringSetPreferencesKey("hidden_packages")
internal val KEY_FEATURED_PACKAGES = stringPreferencesKey("featured_packages")
private const val FEATURED_DELIMITER = ","
const val FEATURED_MAX = 4

/**
 * Removal is checked first, so a featured package can always be unpinned; with max 4 and four
 * entries already featured, adding a fifth returns the list unchanged.
 */
fun toggleFeaturedList(current: List<String>, packageName: String, max: Int = FEATURED_MAX): List<String> =
    when {
        packageName in current -> current - packageName
        current.size >= max -> current
        else -> current + packageName
    }

fun visibleApps(apps: List<AppEntry>, hiddenPackages: Set<String>): List<AppEntry> =
    apps.filterNot { it.packageName in hiddenPackages }

/**
 * The result follows the featured order, and any name with no matching entry is dropped.
 */
fun featuredApps(apps: List<AppEntry>, featuredPackages: List<String>): List<AppEntry> =
    featuredPackages.mapNotNull { packageName -> apps.firstOrNull { it.packageName == packageName } }

class LauncherPreferences(private val context: Context) {
    fun state(): Flow<LauncherPrefsState> =
        // Unreadable stored preferences fall back to an empty set of preferences.
        context.launcherPrefsDataStore.data.catch { emit(emptyPreferences()) }
            .map { prefs ->
                LauncherPrefsState(
                    hiddenPackages = prefs[KEY_HIDDEN_PACKAGES].orEmpty(),
                    featuredPackages = decodeFeatured(prefs[KEY_FEATURED_PACKAGES])
                )
            }

    suspend fun toggleHidden(packageName: String) {
        // Any failure of the edit is discarded, so the caller returns normally.
        runCatching {
            // edit runs the read and the write as one transaction, so concurrent toggles do not
            // overwrite each other.
            context.launcherPrefsDataStore.edit { prefs ->
                val current = prefs[KEY_HIDDEN_PACKAGES].orEmpty()
                prefs[KEY_HIDDEN_PACKAGES] = if (packageName in current) current - packageName else current + packageName
            }
        }
    }

    suspend fun toggleFeatured(packageName: String) {
        runCatching {
            context.launcherPrefsDataStore.edit { prefs ->
                val current = decodeFeatured(prefs[KEY_FEATURED_PACKAGES])
                val next = toggleFeaturedList(current, packageName)
                prefs[KEY_FEATURED_PACKAGES] = next.joinToString(FEATURED_DELIMITER)
            }
        }
    }

    internal fun decodeFeatured(raw: String?): List<String> =
        raw?.split(FEATURED_DELIMITER)?.filter(String::isNotBlank) ?: emptyList()
}
