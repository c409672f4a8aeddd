package com.vellara.launcher.wallpaper

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.util.DisplayMetrics
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The ARGB colours offered as solid wallpapers. */
val SOLID_WALLPAPER_PRESETS: List<Int> = listOf(
    0xFF000000.toInt(),
    0xFF1B2838.toInt(),
    0xFF2E4A3A.toInt(),
    0xFF4A2E4A.toInt(),
    0xFF7A3B2E.toInt(),
)

/** Sets the system wallpaper: a picked image fitted to the display, or a solid colour. */
object WallpaperController {
    private const val TAG = "WallpaperController"

    /** Reads the image at [uri], crops and scales it to fill the display, and sets it. */
    fun applyImage(context: Context, uri: Uri, displayMetrics: DisplayMetrics) {
        runCatching {
            val image = context.contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream) ?: return
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            // Centre crop: the largest part of the image with the display's aspect ratio.
            val scale = maxOf(width.toFloat() / image.width, height.toFloat() / image.height)
            val cropWidth = (width / scale).toInt().coerceIn(1, image.width)
            val cropHeight = (height / scale).toInt().coerceIn(1, image.height)
            val left = (image.width - cropWidth) / 2
            val top = (image.height - cropHeight) / 2
            val fitted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            Canvas(fitted).drawBitmap(image, Rect(left, top, left + cropWidth, top + cropHeight), Rect(0, 0, width, height), null)
            WallpaperManager.getInstance(context).setBitmap(fitted)
        }.onFailure { Log.w(TAG, "no se pudo aplicar la imagen", it) }
    }

    /** Sets a display-sized wallpaper of the one ARGB [color]. */
    suspend fun applySolidColor(context: Context, color: Int) {
        withContext(Dispatchers.IO) {
            runCatching {
                val metrics = context.resources.displayMetrics
                val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(color)
                WallpaperManager.getInstance(context).setBitmap(bitmap)
            }.onFailure { Log.w(TAG, "no se pudo aplicar el color", it) }
        }
    }
}
