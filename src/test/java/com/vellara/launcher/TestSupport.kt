package com.vellara.launcher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.datastore.preferences.core.edit
import com.vellara.launcher.apps.launcherPrefsDataStore
import com.vellara.launcher.weather.weatherDataStore
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowWifiInfo

/** Test and start helpers: the device's part, as a TV would have it. */
object TestSupport {
    val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** Installs an app with a launcher activity in Robolectric's package manager. */
    fun installApp(packageName: String, label: String, category: String = Intent.CATEGORY_LAUNCHER) {
        val packageManager = shadowOf(context.packageManager)
        val appInfo = ApplicationInfo().also { it.packageName = packageName; it.nonLocalizedLabel = label }
        packageManager.installPackage(PackageInfo().also { it.packageName = packageName; it.applicationInfo = appInfo })
        val component = ComponentName(packageName, "$packageName.Main")
        packageManager.addActivityIfNotPresent(component).applicationInfo = appInfo
        packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).also { it.addCategory(category) })
    }

    /** DataStore instances outlive a Robolectric test, so each test starts from empty stores. */
    fun clearStores() {
        runBlocking {
            context.launcherPrefsDataStore.edit { it.clear() }
            context.weatherDataStore.edit { it.clear() }
        }
    }

    /** Connects the Wi-Fi [name] and reports the network to every registered callback. */
    fun reportNetwork(name: String) {
        val wifi = ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(name) }
        shadowOf(context.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)
}
