/*
 * Robolectric UI tests for the app grid, run against apps installed in the shadow package manager.
 * They check which apps are listed, that a tile launches its app by tap or D-pad centre, and that
 * a launch that fails ends in a toast. Each test clears the DataStores and installs two apps
 * before it launches MainActivity. Started intents are read back from the application shadow's
 * queue.
 */
package com.vellara.launcher

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so the shadow is looked up again on each use.
     */
    private val app get() = shadowOf(TestSupport.context)

    @Before fun setUp() {
        TestSupport.clearStores()
        // Cine has only a TV launcher entry and Música only a phone one, so both categories that
        // listLaunchableApps queries are exercised.
        TestSupport.installApp("com.example.cine", "Cine", Intent.CATEGORY_LEANBACK_LAUNCHER)
        TestSupport.installApp("com.example.musica", "Música")
    }

    @Test fun gridShowsInstalledAppsButNotTheLauncher() {
        TestSupport.launch()
        compose.onNodeWithText("Cine").assertExists()
        compose.onNodeWithText("Música").assertExists()
        // listLaunchableApps drops the launcher's own package, so its label must not appear as a
        // tile.
        compose.onNodeWithText("Vellara").assertDoesNotExist()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test fun selectingATileStartsItsTvLaunchIntent() {
        TestSupport.launch()
        compose.onNodeWithContentDescription("Cine").performClick()
        // nextStartedActivity takes the oldest intent that was started, so each read checks
        // exactly one launch.
        val started = app.nextStartedActivity
        assertEquals("com.example.cine", started.component?.packageName)
        // Cine has only a leanback entry, so the category shows that launchIntentFor's TV lookup
        // produced the intent.
        assertTrue(started.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER))
        // With the remote: focus a tile, then the D-pad centre.
        compose.onNodeWithContentDescription("Música").requestFocus().performKeyInput { pressKey(Key.DirectionCenter) }
        // Música has no TV entry, so the phone launch intent is the one started.
        assertEquals("com.example.musica", app.nextStartedActivity.component?.packageName)
    }

    @Test fun failedLaunchShowsToast() {
        // Listed and with a launch intent, but its activity can't be started.
        val info = ResolveInfo().also { it.activityInfo = ActivityInfo().also { a -> a.packageName = "com.example.rota"; a.name = "Main"; a.nonLocalizedLabel = "Rota" } }
        // Registered for the general launcher query, which lists the app, and below for the
        // package-scoped form that getLaunchIntentForPackage resolves, so the app also gets a
        // launch intent.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        shadowOf(TestSupport.context.packageManager).addResolveInfoForIntent(launcher, info)
        shadowOf(TestSupport.context.packageManager).addResolveInfoForIntent(Intent(launcher).setPackage("com.example.rota"), info)
        // With activity checking on, starting an activity that is not declared throws, and the
        // launcher must turn that into a toast.
        app.checkActivities(true)
        TestSupport.launch()
        compose.onNodeWithContentDescription("Rota").performClick()
        assertEquals("No se pudo abrir Rota", ShadowToast.getTextOfLatestToast())
    }
}
