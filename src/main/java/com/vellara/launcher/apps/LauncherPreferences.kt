package com.vellara.launcher.apps

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class LauncherPreferences(private val context: Context) {
    /**
     * Emits again on every stored change; featured order follows the stored string.
     */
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
        // A failed write is discarded, so the stored value stays as it was and the caller is not
        // told.
        runCatching {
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
                // Must use the same comma that decodeFeatured splits on.
                prefs[KEY_FEATURED_PACKAGES] = next.joinToString(",")
            }
        }
    }

    /**
     * Null gives an empty list and blank pieces are dropped, so "a,,b" gives [a, b].
     */
    internal fun decodeFeatured(raw: String?): List<String> =
        raw?.split(",")?.filter(String::isNotBlank) ?: emptyList()
}
