/*
 * Hosts the whole Compose UI inside a MaterialTheme and hands every screen and all navigation to
 * Folderly.
 */
package com.renvebex.folderly

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import com.renvebex.folderly.navigations.Folderly
import dagger.hilt.android.AndroidEntryPoint

/**
 * The only activity. Links it is started with (the widgets' myapp:// links and the folderly:// deep
 * links) are matched by the deep links of the navigation graph, which reads this activity's intent.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * setContent runs on every creation, including after a configuration change, so the
     * composition is built afresh each time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Folderly()
            }
        }
    }
}
