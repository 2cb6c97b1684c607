/*
 * Builders of click handlers for the settings screen: each takes what it needs and returns a
 * lambda that runs on tap. Intents that leave the app go through startOrToast, which shows a short
 * message instead of crashing when no app can handle them. The two feedback actions open a mail
 * app with their own subject and a body that ends with the Android version, device model and app
 * version.
 */
package com.renvebex.folderly.screens.settings

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
import android.provider.Settings.EXTRA_APP_PACKAGE
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.renvebex.folderly.backend.models.User
import com.renvebex.folderly.viewmodel.CourseViewModel
import com.renvebex.folderly.viewmodel.IdentificationViewModel
import com.renvebex.folderly.viewmodel.ToDoViewModel

/**
 * The recipient of both feedback emails.
 */
private const val SUPPORT_EMAIL = "support@website.example"

/**
 * Without the lifetime purchase the Plus button opens the store; with it there is nothing to buy.
 */
fun folderlyPlusAction(isEnabled: Boolean, navController: NavController): () -> Unit = {
    if (!isEnabled) navController.navigate("store_screen")
}

/**
 * Opens the app's notification settings and registers the reminders of the active to-dos again.
 */
fun enableNotificationsAction(
    toDoViewModel: ToDoViewModel,
    user: User,
    courseViewModel: CourseViewModel,
    context: Context
): () -> Unit = {
    val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // From Android 8 (API 26) the per-app notification page exists and is opened with the
        // package name as an extra.
        Intent(ACTION_APP_NOTIFICATION_SETTINGS).putExtra(EXTRA_APP_PACKAGE, context.packageName)
    } else {
        // Older versions open the app's details page instead, addressed by a package: URI.
        Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
    }
    startOrToast(context, intent)
    toDoViewModel.syncTodoNotifications(user.userId)
}

/**
 * The two feedback actions differ only in their subject line.
 */
fun reportProblemAction(context: Context, androidVersion: String, deviceModel: String, appVersion: String): () -> Unit = {
    sendEmail(context, "Report a Problem", androidVersion, deviceModel, appVersion)
}

fun requestFeatureAction(context: Context, androidVersion: String, deviceModel: String, appVersion: String): () -> Unit = {
    sendEmail(context, "Request a Feature", androidVersion, deviceModel, appVersion)
}

/**
 * Opens the EditIdentification route.
 */
fun editIdentificationAction(navController: NavController): () -> Unit = {
    navController.navigate("EditIdentification")
}

/**
 * Writing into the public Pictures folder needs the storage permission up to Android 9; it is asked
 * for first, and the export runs on the next tap.
 */
fun exportIdentificationAction(viewModel: IdentificationViewModel, context: Context): () -> Unit = {
    val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
        ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
    ) {
        // context must be an Activity here, or the cast throws ClassCastException. The result of
        // the request is not handled, so the user taps again to export.
        ActivityCompat.requestPermissions(context as Activity, arrayOf(permission), 0)
    } else {
        viewModel.exportAndShareCard(context)
    }
}

private fun sendEmail(context: Context, subject: String, androidVersion: String, deviceModel: String, appVersion: String) {
    // ACTION_SENDTO with a bare mailto: URI limits the choice to apps that send mail. The
    // recipient goes in EXTRA_EMAIL as an array.
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
        putExtra(Intent.EXTRA_EMAIL, arrayOf(SUPPORT_EMAIL))
        putExtra(Intent.EXTRA_SUBJECT, subject)
        // The two leading blank lines leave room for the user's own message above the device
        // details.
        putExtra(Intent.EXTRA_TEXT, "\n\nAndroid version: $androidVersion\nDevice: $deviceModel\nApp version: $appVersion")
    }
    startOrToast(context, intent)
}

private fun startOrToast(context: Context, intent: Intent) {
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, "No app found to open this", Toast.LENGTH_SHORT).show()
    }
}
