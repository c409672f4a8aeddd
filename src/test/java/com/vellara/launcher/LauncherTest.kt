/*
 * Smoke test of the first screen: with one installed app, launching MainActivity shows the clock,
 * the settings gear, the offline network text and the app's tile.
 */
package com.vellara.launcher

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = TestSupport.clearStores()

    @Test fun startShowsStatusBarWithClockAndSettings() {
        TestSupport.installApp("com.example.tv", "Cine")
        TestSupport.launch()
        val now = SimpleDateFormat("HH:mm", Locale.ROOT).format(Date())
        compose.onNodeWithText(now).assertIsDisplayed()
        compose.onNodeWithContentDescription("Configuración").assertIsDisplayed()
        // No network is reported in this test, so the status bar keeps its offline text.
        compose.onNodeWithText("sin conexión").assertIsDisplayed()
        compose.onNodeWithText("Cine").assertIsDisplayed()
    }
}
