/*
 * Application class annotated so Hilt sets up dependency injection app-wide.
 */
package com.renvebex.folderly

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class FolderlyApp : Hilt_FolderlyApp()
