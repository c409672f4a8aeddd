package com.vellara.launcher.weather

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlin.math.roundToInt
import org.json.JSONObject

enum class WeatherCondition { CLEAR, CLOUDY, RAIN, SNOW, STORM, UNKNOWN }

data class WeatherState(val temperatureCelsius: Int, val condition: WeatherCondition, val fetchedAtMillis: Long)

data class LatLon(val latitude: Double, val longitude: Double)

internal val Context.weatherDataStore: DataStore<Preferences> by preferencesDataStore(name = "weather")
internal val KEY_TEMP = intPreferencesKey("temperature_celsius")
internal val KEY_CONDITION = stringPreferencesKey("condition")
internal val KEY_FETCHED_AT = longPreferencesKey("fetched_at_millis")

/**
 * Setting: the system property "vellara.weather.host" (such as http://127.0.0.1:8080) sends both
 * weather services to that host instead of the addresses the code names.
 */
internal fun serviceUrl(url: String): String =
    System.getProperty("vellara.weather.host")?.let { url.replaceFirst(Regex("^https?://[^/]+"), it.trimEnd('/')) } ?: url

/** The place from the IP geolocation answer; null when it reports no success or is malformed. */
fun parseIpGeolocation(body: String): LatLon? = runCatching {
    val json = JSONObject(body)
    if (!json.getBoolean("success")) null else LatLon(json.getDouble("latitude"), json.getDouble("longitude"))
}.getOrNull()

/** The current temperature and WMO weather code of the forecast answer; null when malformed. */
fun parseForecast(body: String, nowMillis: Long): WeatherState? = runCatching {
    val current = JSONObject(body).getJSONObject("current")
    WeatherState(
        temperatureCelsius = current.getDouble("temperature_2m").roundToInt(),
        condition = wmoCondition(current.getInt("weather_code")),
        fetchedAtMillis = nowMillis,
    )
}.getOrNull()

private fun wmoCondition(code: Int): WeatherCondition = when (code) {
    0, 1 -> WeatherCondition.CLEAR
    2, 3, 45, 48 -> WeatherCondition.CLOUDY
    in 51..67, in 80..82 -> WeatherCondition.RAIN
    in 71..77, 85, 86 -> WeatherCondition.SNOW
    in 95..99 -> WeatherCondition.STORM
    else -> WeatherCondition.UNKNOWN
}
