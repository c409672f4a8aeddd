/*
 * Checks that the status bar's network text follows connectivity events. It starts offline, then
 * shows the Wi-Fi name and a non-loopback IPv4 address after reportNetwork fires the registered
 * callbacks. Once the reported name is the unknown SSID, only the address is shown.
 */
package com.vellara.launcher

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = TestSupport.clearStores()

    /**
     * Polls for up to five seconds for a node containing "IP: " whose whole text matches, because
     * the refresh arrives asynchronously.
     */
    private fun waitForText(pattern: Regex) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText("IP: ", substring = true).fetchSemanticsNodes()
            .any { node -> node.config[SemanticsProperties.Text].any { pattern.matches(it.text) } }
    }

    @Test fun statusBarShowsWifiNameAndAddressAfterEachNetworkEvent() {
        TestSupport.launch()
        compose.onNodeWithText("sin conexión").assertExists()
        TestSupport.reportNetwork("Casa")
        // The negative lookahead rejects a 127. loopback address.
        waitForText(Regex("Casa  ·  IP: (?!127\\.)\\d+\\.\\d+\\.\\d+\\.\\d+"))
        // An unknown Wi-Fi name is left out.
        TestSupport.reportNetwork("<unknown ssid>")
        waitForText(Regex("IP: (?!127\\.)\\d+\\.\\d+\\.\\d+\\.\\d+"))
    }
}
