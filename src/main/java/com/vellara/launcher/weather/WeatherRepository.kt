package com.vellara.launcher.weather

import android.content.Context
import android.util.Log

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Clima para la ubicacion aproximada del dispositivo: se geolocaliza por IP (ipwho.is)
 * y se obtiene la temperatura + condicion actuales (Open-Meteo). Cachea el ultimo
 * resultado en Preferences DataStore para evitar llamadas de red repetidas.
 */
class WeatherRepository(
    private val context: Context,
    private val httpClient: OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .build(),
) {
    /**
     * Lee el ultimo tiempo en cache desde Preferences DataStore.
     * Devuelve null si aun no se ha descargado ningun tiempo.
     */
    fun cachedWeather(): Flow<WeatherState?> =
        context.weatherDataStore.data
            .catch { emit(emptyPreferences()) }
            .map { prefs ->
                val temp = prefs[KEY_TEMP] ?: return@map null
                // A temperature without a timestamp is reported as no cache, not as a reading of
                // unknown age.
                val fetchedAt = prefs[KEY_FETCHED_AT] ?: return@map null
                // An unrecognised stored name becomes UNKNOWN rather than discarding the cached
                // temperature.
                val condition =
                    prefs[KEY_CONDITION]
                        ?.let { runCatching { WeatherCondition.valueOf(it) }.getOrNull() }
                        ?: WeatherCondition.UNKNOWN
                WeatherState(
                    temperatureCelsius = temp,
                    condition = condition,
                    fetchedAtMillis = fetchedAt,
                )
            }

    /**
     * Refresca el clima si la cache tiene mas de [maxAgeMillis].
     * No lanza si el DataStore no esta disponible: el fallo se descarta y se
     * devuelve sin nada.
     */
    suspend fun refreshIfStale(maxAgeMillis: Long) {
        runCatching {
            // A missing timestamp counts as 0, which makes the cache look decades old, so the
            // first call always fetches.
            val fetchedAt = context.weatherDataStore.data.first()[KEY_FETCHED_AT] ?: 0L
            // Because runCatching is inline, this return leaves refreshIfStale itself, so a fresh
            // cache skips the network entirely. For example, fetched 10 minutes ago with a
            // 30-minute max age means 600000 < 1800000, so no fetch.
            if (System.currentTimeMillis() - fetchedAt < maxAgeMillis) return
            withContext(Dispatchers.IO) {
                val latLon = fetchLatLon() ?: return@withContext
                val state = fetchForecast(latLon) ?: return@withContext
                // Reached only when both requests succeed; otherwise the previous cached values
                // stay untouched.
                persist(state)
            }
        }
    }

    /**
     * Solicita la geolocalizacion por IP. Devuelve null ante cualquier fallo de red o
     * respuesta malformada.
     */
    private fun fetchLatLon(): LatLon? =
        runCatching {
            val req = Request.Builder().url(serviceUrl("https://ipwho.is/")).build()
            httpClient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) {
                    Log.w(TAG, "geolocalizacion por IP fallo: HTTP ${resp.code}")
                    return@use null
                }
                val body = resp.body?.string() ?: return@use null
                parseIpGeolocation(body)
            }
        }.onFailure { Log.w(TAG, "geolocalizacion por IP fallo", it) }.getOrNull()

    /**
     * Solicita la temperatura actual y el codigo WMO de Open-Meteo.
     * La fecha de descarga queda anclada al momento de recibir la respuesta.
     */
    private fun fetchForecast(latLon: LatLon): WeatherState? =
        runCatching {
            val url = serviceUrl("https://api.open-meteo.com/v1/forecast") +
                "?latitude=${latLon.latitude}&longitude=${latLon.longitude}" +
                "&current=temperature_2m,weather_code"
            val req = Request.Builder().url(url).build()
            httpClient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) {
                    Log.w(TAG, "forecast fallo: HTTP ${resp.code}")
                    return@use null
                }
                val body = resp.body?.string() ?: return@use null
                // The time is taken after the body is read, so the cache age counts from the
                // response.
                parseForecast(body, System.currentTimeMillis())
            }
        }.onFailure { Log.w(TAG, "forecast fallo", it) }.getOrNull()

    /** Persiste el estado en Preferences DataStore. */
    private suspend fun persist(state: WeatherState) {
        // All three keys change in one edit, so readers never see a temperature paired with
        // another fetch's time or condition.
        context.weatherDataStore.edit { prefs ->
            prefs[KEY_TEMP] = state.temperatureCelsius
            prefs[KEY_CONDITION] = state.condition.name
            prefs[KEY_FETCHED_AT] = state.fetchedAtMillis
        }
    }

    private companion object {
        private const val TAG = "WeatherRepository"
    }
}
