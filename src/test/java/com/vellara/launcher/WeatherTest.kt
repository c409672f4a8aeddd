/*
 * Tests the weather path against a MockWebServer: the IP geolocation call, the forecast call with
 * the found coordinates, the stored cache and the status-bar text. It also covers the staleness
 * check and the condition mapping. Before each test, vellara.weather.host points serviceUrl at the
 * server, so both service addresses are rewritten to it. Answers are queued in the order the
 * requests are made, and after each test the earlier property value is put back.
 */
package com.vellara.launcher

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import com.vellara.launcher.weather.KEY_CONDITION
import com.vellara.launcher.weather.KEY_FETCHED_AT
import com.vellara.launcher.weather.KEY_TEMP
import com.vellara.launcher.weather.WeatherCondition
import com.vellara.launcher.weather.WeatherRepository
import com.vellara.launcher.weather.WeatherState
import com.vellara.launcher.weather.parseForecast
import com.vellara.launcher.weather.weatherDataStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = MockWebServer()
    /**
     * Value before the test, put back in tearDown.
     */
    private val hostSetting = System.getProperty("vellara.weather.host")
    /**
     * A new repository on each use, over the same shared weather DataStore.
     */
    private val repository get() = WeatherRepository(TestSupport.context)
    /**
     * Freshness limit for refreshIfStale: a cache younger than 30 minutes counts as fresh.
     */
    private val interval = TimeUnit.MINUTES.toMillis(30)

    @Before fun setUp() {
        TestSupport.clearStores()
        server.start()
        System.setProperty("vellara.weather.host", server.url("/").toString())
    }

    @After fun tearDown() {
        System.setProperty("vellara.weather.host", hostSetting)
        server.shutdown()
    }

    private fun answer(status: Int, body: String) = server.enqueue(MockResponse().setResponseCode(status).setBody(body))

    /**
     * Writes a rainy 9° cache of the given age straight into the DataStore and returns it as the
     * repository reads it, so later comparisons use the repository's own form.
     */
    private fun storeCache(ageMillis: Long) = runBlocking {
        TestSupport.context.weatherDataStore.edit {
            it[KEY_TEMP] = 9
            it[KEY_CONDITION] = "RAIN"
            it[KEY_FETCHED_AT] = System.currentTimeMillis() - ageMillis
        }
        repository.cachedWeather().first()
    }

    @Test fun launcherFetchesStoresAndShowsTheWeather() {
        answer(200, """{"success":true,"latitude":-34.61,"longitude":-58.38}""")
        answer(200, """{"current":{"temperature_2m":21.6,"weather_code":95}}""")
        TestSupport.launch()
        // 21.6 rounds to 22 and code 95 maps to STORM, so the status bar must show this text.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("\u26c8\ufe0f 22\u00b0").fetchSemanticsNodes().isNotEmpty() }
        // Geolocation is asked first, at the server root, because serviceUrl replaces only the
        // scheme and host.
        assertEquals("/", server.takeRequest().path)
        val forecast = server.takeRequest().requestUrl!!
        // The forecast query carries the coordinates as the service returned them and asks only
        // for the two current fields that parseForecast reads.
        assertEquals(listOf("-34.61", "-58.38", "temperature_2m,weather_code"), listOf("latitude", "longitude", "current").map(forecast::queryParameter))
        val stored = runBlocking { repository.cachedWeather().first() }!!
        assertEquals(22 to WeatherCondition.STORM, stored.temperatureCelsius to stored.condition)
    }

    @Test fun freshCacheMakesNoRequest() {
        // A 10-minute-old cache is inside the 30-minute interval, so refreshIfStale must not call
        // out.
        storeCache(ageMillis = TimeUnit.MINUTES.toMillis(10))
        runBlocking { repository.refreshIfStale(interval) }
        assertEquals(0, server.requestCount)
    }

    @Test fun failingServicesLeaveTheCachedWeather() {
        // A 60-minute-old cache is stale, so each refresh below goes to the network.
        val cached = storeCache(ageMillis = interval * 2)
        answer(500, "")
        answer(200, """{"success":false,"message":"reserved range"}""")
        answer(200, """{"success":true,"latitude":1.0,"longitude":2.0}""")
        answer(200, """{"current":{}}""")
        // Three refreshes use four answers. The first gets a 500, the second gets success false,
        // which parseIpGeolocation turns into null, and the third gets a place whose forecast
        // lacks the fields, so parseForecast returns null.
        repeat(3) { runBlocking { repository.refreshIfStale(interval) } }
        assertEquals(4, server.requestCount)
        // None of the failures overwrites the stored weather.
        assertEquals(cached, runBlocking { repository.cachedWeather().first() })
    }

    @Test fun weatherCodesMapToConditions() {
        // Codes sit at range edges and inside the lists of wmoCondition; 100 matches no branch.
        val codes = mapOf(0 to "CLEAR", 3 to "CLOUDY", 45 to "CLOUDY", 61 to "RAIN", 81 to "RAIN", 73 to "SNOW", 86 to "SNOW", 99 to "STORM", 100 to "UNKNOWN")
        codes.forEach { (code, condition) ->
            val state = parseForecast("""{"current":{"temperature_2m":-0.4,"weather_code":$code}}""", 5L)
            // -0.4 rounds to 0, and the given time becomes fetchedAtMillis unchanged.
            assertEquals(WeatherState(0, WeatherCondition.valueOf(condition), 5L), state)
        }
    }
}
