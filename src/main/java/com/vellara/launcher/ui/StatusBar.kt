/*
 * Draws the launcher's top bar as one row, with the clock and network text on the left and the
 * weather text and settings icon on the right, pushed apart by SpaceBetween. The clock comes from
 * a produceState coroutine that refreshes the text and then sleeps until the next minute boundary.
 * Network and weather data arrive as parameters, so the caller owns refreshing them, and this code
 * only turns them into strings.
 */
package com.vellara.launcher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.vellara.launcher.network.NetworkInfo
import com.vellara.launcher.ui.theme.launcherTextPrimary
import com.vellara.launcher.ui.theme.launcherTextSecondary
import com.vellara.launcher.weather.WeatherCondition
import com.vellara.launcher.weather.WeatherState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Barra superior con hora + estado de red (Wi-Fi / IP / sin conexión) a la izquierda y,
 * a la derecha, el clima y un botón para abrir la configuración.
 */
@Composable
fun StatusBar(networkInfo: NetworkInfo, weather: WeatherState?, onOpenConfig: () -> Unit, modifier: Modifier = Modifier) {
    // Reading the delegated State subscribes StatusBar to recomposition each time the clock
    // coroutine writes a new value.
    val timeText by rememberClockText()
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(timeText, style = MaterialTheme.typography.titleMedium, color = launcherTextPrimary)
            NetworkLabel(networkInfo)
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            WeatherLabel(weather)
            ConfigButton(onClick = onOpenConfig)
        }
    }
}

/* ------ Red ------ */

@Composable
private fun NetworkLabel(info: NetworkInfo) {
    val ssidPart = info.wifiName?.let { "$it  ·  " } ?: ""
    val ipPart = info.ipAddress?.let { "IP: $it" } ?: "sin conexión"
    Text(
        text = "$ssidPart$ipPart",
        color = launcherTextSecondary,
        style = MaterialTheme.typography.bodyMedium
    )
}

/* ------ Clima ------ */

@Composable
private fun WeatherLabel(weather: WeatherState?) {
    // Sin datos de clima no se muestra nada
    if (weather == null) return
    // temperatureCelsius is interpolated with its own string form, and nothing here rounds or
    // formats it.
    Text(
        text = "${weatherEmoji(weather.condition)} ${weather.temperatureCelsius}\u00b0",
        color = launcherTextSecondary,
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * The when is an expression with no else branch, so it must cover every WeatherCondition, and a
 * new condition needs a case here.
 */
private fun weatherEmoji(condition: WeatherCondition): String = when (condition) {
    WeatherCondition.CLEAR -> "\u2600\ufe0f"
    WeatherCondition.CLOUDY -> "\u2601\ufe0f"
    WeatherCondition.RAIN -> "\ud83c\udf27\ufe0f"
    WeatherCondition.SNOW -> "\u2744\ufe0f"
    WeatherCondition.STORM -> "\u26c8\ufe0f"
    WeatherCondition.UNKNOWN -> "\u2013"
}

@Composable
private fun ConfigButton(onClick: () -> Unit) {
    // Clip and the click modifier come before padding and size, so both cover the padded 36 dp
    // circle: a 28 dp icon plus 4 dp on each side.
    Icon(
        imageVector = Icons.Filled.Settings,
        contentDescription = "Configuración",
        modifier = Modifier
            .clip(CircleShape)
            .dpadClickable(onClick = onClick)
            .padding(4.dp)
            .size(28.dp),
        tint = launcherTextPrimary
    )
}

/* ------ Reloj ------ */

@Composable
private fun rememberClockText(): State<String> = produceState(initialValue = formatNow()) {
    // The loop ends only when produceState cancels its coroutine as this leaves composition.
    while (true) {
        value = formatNow()
        val now = System.currentTimeMillis()
        // At 12:00:45.300, now % 60000 is 45300, so the delay is 14700 ms and the next pass lands
        // at 12:01:00. On an exact minute, it waits the full 60000 ms.
        delay(60_000L - now % 60_000L) // alinea al cambio de minuto
    }
}

/**
 * A new formatter is built on each call. It gives 24-hour text such as "09:05" in the JVM default
 * time zone.
 */
private fun formatNow(): String =
    SimpleDateFormat("HH:mm", Locale.forLanguageTag("es")).format(Date())
