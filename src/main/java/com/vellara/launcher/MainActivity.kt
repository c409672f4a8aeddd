/*
 * Entry activity whose whole window is the Compose LauncherScreen; tests start it through
 * ActivityScenario.
 */
package com.vellara.launcher

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.vellara.launcher.ui.LauncherScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { LauncherScreen() }
    }
}
