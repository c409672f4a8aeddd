package com.vellara.launcher.apps

import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.graphics.drawable.toBitmap

/** Every app with a TV or phone launcher entry, one entry per package, [ownPackageName] left out. */
fun PackageManager.listLaunchableApps(ownPackageName: String): List<AppEntry> =
    listOf(Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_LAUNCHER)
        .flatMap { queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(it), 0) }
        .map { it.activityInfo }
        .filter { it.packageName != ownPackageName }
        .distinctBy { it.packageName }
        .map { AppEntry(it.packageName, it.loadLabel(this).toString(), it.loadIcon(this).toBitmap()) }
        .sortedBy { it.label.lowercase() }

/** The app's launch intent, the TV one first; null when it has none. */
fun PackageManager.launchIntentFor(packageName: String): Intent? =
    getLeanbackLaunchIntentForPackage(packageName) ?: getLaunchIntentForPackage(packageName)
