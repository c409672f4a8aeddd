package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its methods, and the
 * SDK 35 jar lacks it: an empty class lets the shadow load. Nothing uses it.
 */
public final class WallpaperDescription {}
