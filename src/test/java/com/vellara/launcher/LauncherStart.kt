package com.vellara.launcher

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the launcher under Robolectric, its host here (not a test: see the README's start
 * command). It does the device's part: a few installed apps, a Wi-Fi network, the weather services
 * on the stand-in that -Dweather.host names. Prints the texts on the screen and writes
 * target/launcher.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherStart {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        TestSupport.clearStores()
        TestSupport.installApp("com.example.cine", "Cine", Intent.CATEGORY_LEANBACK_LAUNCHER)
        TestSupport.installApp("com.example.musica", "Música")
        TestSupport.installApp("com.example.noticias", "Noticias")
        TestSupport.installApp("com.example.juegos", "Juegos", Intent.CATEGORY_LEANBACK_LAUNCHER)
        val scenario = TestSupport.launch()
        TestSupport.reportNetwork("Casa")
        // The weather comes from the stand-in on another thread; give it a few seconds.
        runCatching { compose.waitUntil(10_000) { compose.onAllNodesWithText("°", substring = true).fetchSemanticsNodes().isNotEmpty() } }
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("Pantalla del launcher:\n" + texts.joinToString("\n") { "  $it" })
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).apply { drawColor(Color.BLACK) }.also(view::draw)
            File("target/launcher.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Captura: target/launcher.png")
    }
}
