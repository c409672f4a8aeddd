/*
 * Builds the launcher's home screen: it loads the launchable apps, keeps network info and cached
 * weather current, and reads the stored preferences to pick which apps are visible and which are
 * featured. The full app list from the package manager passes through the preference sets to give
 * the grid and featured row contents. A status bar, the featured row and the app grid are stacked
 * in a column. Three boolean flags open the config menu, wallpaper sheet and app settings sheet,
 * and the config menu clears its own flag before setting the next.
 */
package com.vellara.launcher.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.vellara.launcher.apps.AppEntry
import com.vellara.launcher.apps.FEATURED_MAX
import com.vellara.launcher.apps.LauncherPrefsState
import com.vellara.launcher.apps.LauncherPreferences
import com.vellara.launcher.apps.featuredApps
import com.vellara.launcher.apps.launchIntentFor
import com.vellara.launcher.apps.listLaunchableApps
import com.vellara.launcher.apps.visibleApps
import com.vellara.launcher.network.NetworkInfo
import com.vellara.launcher.network.connectivityChanges
import com.vellara.launcher.network.currentIpAddress
import com.vellara.launcher.network.currentWifiName
import com.vellara.launcher.wallpaper.WallpaperController
import com.vellara.launcher.weather.WeatherRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Serves as both the staleness threshold and the loop delay, so a refresh is attempted every 30 ×
 * 60 × 1000 = 1,800,000 ms.
 */
private val WEATHER_REFRESH_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(30)

@Composable
fun LauncherScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one repository and one preferences object across recompositions, so the flows
    // collected below come from the same instances.
    val weatherRepository = remember { WeatherRepository(context) }
    val preferences = remember { LauncherPreferences(context) }

    // Starts empty, so the grid and featured row render nothing until the first reload finishes.
    var allApps by remember { mutableStateOf<List<AppEntry>>(emptyList()) }
    // Both fields stay null until the first connectivity emission.
    var networkInfo by remember { mutableStateOf(NetworkInfo(ipAddress = null, wifiName = null)) }
    var showConfigMenu by remember { mutableStateOf(false) }
    var showWallpaperSheet by remember { mutableStateOf(false) }
    var showAppsSettings by remember { mutableStateOf(false) }

    // Weather is null until the cache emits, and StatusBar receives that null.
    val weather by weatherRepository.cachedWeather().collectAsState(initial = null)
    val prefsState by preferences.state().collectAsState(initial = LauncherPrefsState())

    // Recomputed on every recomposition, so a change to either the app list or the preference sets
    // updates both lists.
    val visibleApps = visibleApps(allApps, prefsState.hiddenPackages)
    val featuredApps = featuredApps(allApps, prefsState.featuredPackages)

    // Called once on entry and again after a failed launch, so the list is reread from the package
    // manager.
    fun reloadApps() {
        allApps = context.packageManager.listLaunchableApps(context.packageName)
    }

    // With a Unit key each effect starts once on entering composition and is cancelled when the
    // screen leaves.
    LaunchedEffect(Unit) {
        reloadApps()
    }

    LaunchedEffect(Unit) {
        // Each emission rereads the IP address and Wi-Fi name instead of using the emitted value.
        connectivityChanges(context).collect {
            networkInfo = NetworkInfo(
                ipAddress = currentIpAddress(),
                wifiName = currentWifiName(context)
            )
        }
    }

    LaunchedEffect(Unit) {
        // The first check runs right away, and the loop ends only when delay is cancelled along
        // with the effect.
        while (true) {
            weatherRepository.refreshIfStale(WEATHER_REFRESH_INTERVAL_MILLIS)
            delay(WEATHER_REFRESH_INTERVAL_MILLIS)
        }
    }

    // GetContent yields a null uri when the user backs out; the sheet closes in both cases.
    val wallpaperPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            WallpaperController.applyImage(context, uri, context.resources.displayMetrics)
        }
        showWallpaperSheet = false
    }

    val onAppClick: (AppEntry) -> Unit = { app ->
        try {
            val intent = context.packageManager.launchIntentFor(app.packageName)
            // With no launch intent the click does nothing and shows no message.
            if (intent != null) {
                context.startActivity(intent)
            }
        } catch (error: ActivityNotFoundException) {
            Toast.makeText(context, "No se pudo abrir ${app.label}", Toast.LENGTH_SHORT).show()
            reloadApps()
        } catch (error: SecurityException) {
            Toast.makeText(context, "No se pudo abrir ${app.label}", Toast.LENGTH_SHORT).show()
            reloadApps()
        }
    }

    // Only adding is blocked: if the list already holds FEATURED_MAX entries and the package is
    // not among them, a toast shows and nothing is stored; a package already featured still
    // toggles off.
    val toggleFeatured: (String) -> Unit = toggleFeatured@{ packageName ->
        // Intentar activar una destacada más cuando el cupo ya está lleno.
        if (!prefsState.featuredPackages.contains(packageName) &&
            prefsState.featuredPackages.size >= FEATURED_MAX
        ) {
            Toast.makeText(
                context,
                "Ya hay 4 apps destacadas. Sacá una para agregar otra.",
                Toast.LENGTH_LONG
            ).show()
            return@toggleFeatured
        }
        scope.launch { preferences.toggleFeatured(packageName) }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Column {
            StatusBar(
                networkInfo = networkInfo,
                weather = weather,
                onOpenConfig = { showConfigMenu = true }
            )
            FeaturedRow(apps = featuredApps, onLaunch = onAppClick)
        }
        // weight(1f) gives the grid all height the top column leaves, and SpaceBetween pins that
        // column to the top.
        AppGrid(
            apps = visibleApps,
            onAppClick = onAppClick,
            modifier = Modifier.weight(1f)
        )
    }

    if (showConfigMenu) {
        ConfigMenuSheet(
            onDismiss = { showConfigMenu = false },
            onOpenWallpaper = {
                showConfigMenu = false
                showWallpaperSheet = true
            },
            onOpenApps = {
                showConfigMenu = false
                showAppsSettings = true
            }
        )
    }

    if (showWallpaperSheet) {
        WallpaperSheet(
            onDismiss = { showWallpaperSheet = false },
            onPickImage = { wallpaperPicker.launch("image/*") },
            onPickSolidColor = { color ->
                scope.launch {
                    WallpaperController.applySolidColor(context, color)
                }
                showWallpaperSheet = false
            }
        )
    }

    if (showAppsSettings) {
        // Receives allApps rather than visibleApps so hidden apps can be shown again; featured
        // toggles go through the quota check above.
        AppsSettingsSheet(
            apps = allApps,
            hiddenPackages = prefsState.hiddenPackages,
            featuredPackages = prefsState.featuredPackages,
            onDismiss = { showAppsSettings = false },
            onToggleHidden = { packageName ->
                scope.launch { preferences.toggleHidden(packageName) }
            },
            onToggleFeatured = toggleFeatured
        )
    }
}
