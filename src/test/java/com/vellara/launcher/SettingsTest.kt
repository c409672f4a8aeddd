/*
 * Robolectric tests of the settings sheets behind the gear: hiding and showing apps, featuring up
 * to four apps in order, and setting the wallpaper from a colour swatch or a picked image. Each
 * test starts from empty DataStores with five installed apps, each under com.example plus its
 * lowercased label. Results are checked on screen through tile semantics nodes. They are also
 * checked underneath, through LauncherPreferences' stored state and the shadow WallpaperManager's
 * system bitmap.
 */
package com.vellara.launcher

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.vellara.launcher.apps.LauncherPreferences
import com.vellara.launcher.wallpaper.SOLID_WALLPAPER_PRESETS
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Alphabetical, like listLaunchableApps' sort by lowercase label, so the positional indexes
     * below pick apps in this order.
     */
    private val labels = listOf("Ajedrez", "Cine", "Fotos", "Música", "Radio")
    private val context get() = TestSupport.context
    /**
     * Blocks for the first emitted state, so assertions see what was persisted rather than what is
     * drawn.
     */
    private fun stored() = runBlocking { LauncherPreferences(context).state().first() }
    /**
     * The bitmap set for the system wallpaper, null until one is set.
     */
    private fun wallpaper() = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM)
    /**
     * Every tile's Image has the label as its content description, so these nodes show where an
     * app appears.
     */
    private fun tiles(label: String) = compose.onAllNodesWithContentDescription(label).fetchSemanticsNodes()

    @Before fun setUp() {
        TestSupport.clearStores()
        labels.forEach { TestSupport.installApp("com.example.${it.lowercase()}", it) }
    }

    /** The gear opens the menu, and its [entry] opens that sheet. */
    private fun openSheet(entry: String) {
        compose.onNodeWithContentDescription("Configuración").performClick()
        compose.onNodeWithText(entry).performClick()
    }

    /** The wallpaper that was set, after checking that it has the display's size. */
    private fun displaySizedWallpaper(): Bitmap {
        val metrics = context.resources.displayMetrics
        val bitmap = wallpaper()!!
        // applyImage and applySolidColor both draw at the display's pixel size, so any other size
        // fails here.
        assertEquals(listOf(metrics.widthPixels, metrics.heightPixels), listOf(bitmap.width, bitmap.height))
        return bitmap
    }

    /**
     * Clicks the index-th node with this text, then waits for the change, because preference
     * writes and grid updates land asynchronously.
     */
    private fun clickAndWait(text: String, index: Int, done: () -> Boolean) {
        compose.onAllNodesWithText(text)[index].performClick()
        compose.waitUntil(5_000, done)
    }

    @Test fun hideTakesAnAppOutOfTheGridAndShowBringsItBack() {
        TestSupport.launch()
        openSheet("Apps")
        // Index 1 is Cine, the second app alphabetically; once it is hidden, no node carries its
        // label.
        clickAndWait("Ocultar", 1) { tiles("Cine").isEmpty() }
        assertEquals(setOf("com.example.cine"), stored().hiddenPackages)
        // With one app hidden there is one "Mostrar" button to press.
        clickAndWait("Mostrar", 0) { tiles("Cine").isNotEmpty() }
        assertEquals(emptySet<String>(), stored().hiddenPackages)
    }

    @Test fun featuredAppsShowInChosenOrderAndAFifthIsRefused() {
        TestSupport.launch()
        openSheet("Apps")
        // Featured in the order Radio, Cine, Ajedrez, Fotos; each leaves "Destacar" once stored.
        for ((index, expected) in listOf(4 to 4, 1 to 3, 0 to 2, 0 to 1)) {
            // Each pair is (index among the remaining "Destacar" buttons, count left after the
            // click). From Ajedrez, Cine, Fotos, Música, Radio, index 4 is Radio, leaving 4. Then
            // index 1 is Cine, leaving 3, index 0 is Ajedrez, leaving 2, and index 0 of Fotos,
            // Música is Fotos, leaving 1.
            clickAndWait("Destacar", index) { compose.onAllNodesWithText("Destacar").fetchSemanticsNodes().size == expected }
        }
        // Only Música's button remains, so there is a single node; the click is refused because
        // four apps are already featured.
        compose.onNodeWithText("Destacar").performClick()
        // Lets the toast be posted before it is read.
        compose.waitForIdle()
        assertEquals("Ya hay 4 apps destacadas. Sacá una para agregar otra.", ShadowToast.getTextOfLatestToast())
        // The stored list keeps the click order, not alphabetical order.
        assertEquals(listOf("radio", "cine", "ajedrez", "fotos").map { "com.example.$it" }, stored().featuredPackages)
        // The featured row stands above the grid: its tiles, left to right, follow the chosen order.
        val row = listOf("Radio", "Cine", "Ajedrez", "Fotos").map { label -> tiles(label).minBy { it.boundsInRoot.top }.boundsInRoot }
        // minBy on top picks the upper copy of each app, the featured tile above the grid; sorting
        // by left must not change the list.
        assertEquals(row.sortedBy { it.left }, row)
        // One shared top edge means the four tiles sit in a single row.
        assertEquals(1, row.map { it.top }.distinct().size)
        // Música was never featured, so it appears once, in the grid.
        assertEquals(1, tiles("Música").size)
        // A featured tile opens its app like a grid tile.
        compose.onAllNodesWithContentDescription("Radio")[0].performClick()
        // The first Radio node is the featured tile, and it starts Radio the same way a grid tile
        // does.
        assertEquals("com.example.radio", shadowOf(TestSupport.context).nextStartedActivity.component?.packageName)
    }

    @Test fun colourSwatchSetsASolidWallpaper() {
        TestSupport.launch()
        openSheet("Fondo de pantalla")
        // The sheet's clickables: "Elegir imagen", then one swatch per preset.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))[2].performClick()
        // applySolidColor works on Dispatchers.IO, so the bitmap appears some time after the
        // click.
        compose.waitUntil(5_000) { wallpaper() != null }
        // Index 2 skips "Elegir imagen" and the first swatch, so the second preset is expected,
        // and eraseColor gives every pixel that colour.
        assertEquals(SOLID_WALLPAPER_PRESETS[1], displaySizedWallpaper().getPixel(10, 10))
    }

    @Test fun pickedImageBecomesTheWallpaperAtDisplaySize() {
        // A 3:1 image, so applyImage must crop and scale it rather than copy it.
        val image = File(context.cacheDir, "foto.png")
        image.outputStream().use { Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // onActivity runs on the main thread with the activity, whose shadow records the picker
        // launch and can feed back its result.
        TestSupport.launch().onActivity { activity ->
            openSheet("Fondo de pantalla")
            compose.onNodeWithText("Elegir imagen").performClick()
            // Robolectric records startActivityForResult, so the picker intent can be inspected
            // without opening anything.
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
            // Answers the picker with a file Uri, which the launcher reads through the content
            // resolver.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        // A display-sized result shows the image went through the fitting in applyImage.
        displaySizedWallpaper()
        // The sheet is gone once the picked image is applied.
        compose.onNodeWithText("Elegir imagen").assertDoesNotExist()
    }
}
