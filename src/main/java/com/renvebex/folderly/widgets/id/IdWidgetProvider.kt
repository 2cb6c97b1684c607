/*
 * Draws an identification-card home-screen widget from a user record. There are two ways in:
 * onUpdate, which handles the system's update broadcast, and the companion's
 * updateWidget(context), which looks up every widget id of this provider and redraws them in its
 * own IO coroutine. Both ways fetch the user once through a Hilt entry point. They then build a
 * fresh RemoteViews for each widget id and push it. The card's background colour decides the
 * contrast style, the profile and logo images, the label texts and the tap action. With no user,
 * every field falls back to white, a placeholder image or "N/A".
 */
package com.renvebex.folderly.widgets.id

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import android.widget.RemoteViews

import androidx.core.graphics.ColorUtils
import androidx.core.net.toUri

import com.renvebex.folderly.MainActivity
import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.User
import com.renvebex.folderly.components.loadImageFromFile
import com.renvebex.folderly.widgets.launchHeld

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Declares no fields, so each redraw reads the user again and keeps nothing between broadcasts.
 */
class IdWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d("IdWidgetProvider", "onUpdate: Updating widgets")
        // Fetching the user and decoding bitmaps runs on the IO dispatcher, so onUpdate returns
        // before any widget has been redrawn; the broadcast is held until they are.
        launchHeld {
            // The user is fetched once and shared by every id in this batch. It is null when the
            // lookup throws.
            val user = fetchUserData(context)
            for (appWidgetId in appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, user)
            }
        }
    }

    /**
     * Each call starts from a blank layout inflation, so every property has to be set again here.
     * Anything left unset shows the layout's own default, not the widget's previous state.
     */
    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, user: User?) {
        val views = RemoteViews(context.packageName, R.layout.widget_id)

        // Set user data and defaults
        val backgroundColor = user?.selectedColor ?: Color.WHITE
        // With no user, the colour is white. getUiStyleForBackground then returns the black text,
        // barcode and divider style.
        views.setInt(R.id.user_color, "setBackgroundColor", backgroundColor)
        // Get adaptive style based on background
        val uiStyle = getUiStyleForBackground(backgroundColor)
        // The style is picked by luminance. A white background (luminance 1.0) gets black text; a
        // black one (0.0) gets white text.
        val textColor = uiStyle.textColor
        val barcode = uiStyle.barcodeRes
        val divider = uiStyle.divider

        // An empty path, or no user, selects the bundled placeholder.
        if (user?.profileImagePath.isNullOrEmpty()) {
            views.setImageViewResource(R.id.user_profile, R.drawable.emptyprofile)
        } else {
            // Load and resize bitmap for the user profile, or the placeholder when the file is unreadable
            val profileBitmap = loadImageFromFile(user?.profileImagePath ?: "N/A") ?: BitmapFactory.decodeResource(context.resources, R.drawable.emptyprofile)
            // createScaledBitmap stretches the image to exactly 412x512 with filtering, so aspect
            // ratio is not kept. A 1000x1000 photo becomes 412x512 and looks taller. The decoded
            // placeholder fallback is stretched the same way.
            val resizedBitmap = resizeBitmap(profileBitmap, 412, 512)
            views.setImageViewBitmap(R.id.user_profile, resizedBitmap)
        }

        // Default logo if logoImagePath is empty
        if (user?.logoImagePath.isNullOrEmpty()) {
            views.setImageViewResource(R.id.user_logo, R.drawable.logo_1)
        } else {
            // Load and resize bitmap for the logo, or the default logo when the file is unreadable
            val logoBitmap = loadImageFromFile(user?.logoImagePath ?: "N/A") ?: BitmapFactory.decodeResource(context.resources, R.drawable.logo_1)
            // The logo is forced to 537x234, so a square logo is squashed to about 2.3 times as
            // wide as it is tall.
            val resizedBitmap = resizeBitmap(logoBitmap, 537, 234)
            views.setImageViewBitmap(R.id.user_logo, resizedBitmap)
        }
        // The border takes the text colour so that it contrasts with the background chosen above.
        views.setInt(R.id.user_border, "setBackgroundColor", textColor)
        // Set adaptive text colors
        views.setTextColor(R.id.label_name, textColor)
        views.setTextColor(R.id.label_school, textColor)
        views.setTextColor(R.id.label_birthday, textColor)
        views.setTextColor(R.id.label_school_year, textColor)
        views.setTextColor(R.id.user_name, textColor)
        views.setTextColor(R.id.user_school_name, textColor)
        views.setTextColor(R.id.user_birth_date, textColor)
        views.setTextColor(R.id.user_school_year, textColor)

        // Set texts with fallback values
        views.setTextViewText(R.id.user_name, user?.name ?: "N/A")
        // The divider drawable comes from the same style as the text, so it stays visible on dark
        // cards.
        views.setImageViewResource(R.id.card_divider, divider)
        views.setTextViewText(R.id.user_school_year, user?.schoolYear ?: "N/A")
        views.setTextViewText(R.id.user_school_name, user?.schoolName ?: "N/A")
        // Shows "N/A" when there is no user or no birth date. Otherwise it shows the date's own
        // toFormattedString output.
        views.setTextViewText(R.id.user_birth_date, user?.birthDate?.toFormattedString() ?: "N/A")

        // Set barcode image matching the style
        views.setImageViewResource(R.id.user_barcode, barcode)

        // Intent to open the identification editor on tap
        val intent = Intent(Intent.ACTION_VIEW, "myapp://EditIdentification/".toUri(), context, MainActivity::class.java)
        // Starting an activity from a receiver context, which is not an activity, needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Request code 0 and an identical intent make all widget instances share one
        // PendingIntent. FLAG_IMMUTABLE is needed because Android 12 and later require an explicit
        // mutability flag.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // The click is bound to the coloured background view, so a tap anywhere on the card opens
        // the editor deep link.
        views.setOnClickPendingIntent(R.id.user_color, pendingIntent)

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views)
        Log.d("IdWidgetProvider", "updateWidget: Updated widget with ID = $appWidgetId")
    }

    /**
     * Resolves IdWidgetViewModel from the application's singleton Hilt component at call time and
     * asks it for the user. Any exception, whether from the lookup or from getUser, is logged and
     * turned into null, so the widget draws its fallbacks instead of failing.
     */
    private suspend fun fetchUserData(context: Context): User? {
        return try {
            val entryPoint = EntryPoints.get(context.applicationContext, IdWidgetEntryPoint::class.java)
            val idWidgetViewModel = entryPoint.getIdWidgetViewModel()
            idWidgetViewModel.getUser()
        } catch (e: Exception) {
            Log.e("IdWidgetProvider", "Failed to fetch user: ${e.message}", e)
            null
        }
    }

    /**
     * Holds the refresh entry that the app can call without a provider instance, plus the helpers
     * that both render paths share.
     */
    companion object {
        /**
         * The ids are read before the coroutine starts. When no widget is placed, the loop does
         * nothing but the user is still fetched. The scope is not kept, so callers cannot wait for
         * this redraw or cancel it.
         */
        fun updateWidget(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, IdWidgetProvider::class.java))

            CoroutineScope(Dispatchers.IO).launch {
                val user = fetchUserData(context)
                for (appWidgetId in appWidgetIds) {
                    // Repeats the instance updateWidget step by step. Any change to the layout,
                    // fallbacks or tap action has to be made in both places, or the two redraw
                    // paths will show different cards.
                    val views = RemoteViews(context.packageName, R.layout.widget_id)
                    // Set user data and defaults
                    val backgroundColor = user?.selectedColor ?: Color.WHITE
                    views.setInt(R.id.user_color, "setBackgroundColor", backgroundColor)
                    // Get adaptive style based on background
                    val uiStyle = getUiStyleForBackground(backgroundColor)
                    val textColor = uiStyle.textColor
                    val barcode = uiStyle.barcodeRes
                    val divider = uiStyle.divider
                    views.setInt(R.id.user_color, "setBackgroundColor", user?.selectedColor ?: Color.WHITE)

                    if (user?.profileImagePath.isNullOrEmpty()) {
                        views.setImageViewResource(R.id.user_profile, R.drawable.emptyprofile)
                    } else {
                        // Load and resize bitmap for the user profile, or the placeholder when the file is unreadable
                        val profileBitmap = loadImageFromFile(user?.profileImagePath ?: "N/A") ?: BitmapFactory.decodeResource(context.resources, R.drawable.emptyprofile)
                        val resizedBitmap = resizeBitmap(profileBitmap, 412, 512)
                        views.setImageViewBitmap(R.id.user_profile, resizedBitmap)
                    }

                    // Default logo if logoImagePath is empty
                    if (user?.logoImagePath.isNullOrEmpty()) {
                        views.setImageViewResource(R.id.user_logo, R.drawable.logo_1)
                    } else {
                        // Load and resize bitmap for the logo, or the default logo when the file is unreadable
                        val logoBitmap = loadImageFromFile(user?.logoImagePath ?: "N/A") ?: BitmapFactory.decodeResource(context.resources, R.drawable.logo_1)
                        val resizedBitmap = resizeBitmap(logoBitmap, 537, 234)
                        views.setImageViewBitmap(R.id.user_logo, resizedBitmap)
                    }
                    views.setInt(R.id.user_border, "setBackgroundColor", textColor)
                    // Set adaptive text colors
                    views.setTextColor(R.id.label_name, textColor)
                    views.setTextColor(R.id.label_school, textColor)
                    views.setTextColor(R.id.label_birthday, textColor)
                    views.setTextColor(R.id.label_school_year, textColor)
                    views.setTextColor(R.id.user_name, textColor)
                    views.setTextColor(R.id.user_school_name, textColor)
                    views.setTextColor(R.id.user_birth_date, textColor)
                    views.setTextColor(R.id.user_school_year, textColor)

                    // Set texts with fallback values
                    views.setTextViewText(R.id.user_name, user?.name ?: "N/A")
                    views.setImageViewResource(R.id.card_divider, divider)
                    views.setTextViewText(R.id.user_school_year, user?.schoolYear ?: "N/A")
                    views.setTextViewText(R.id.user_school_name, user?.schoolName ?: "N/A")
                    views.setTextViewText(R.id.user_birth_date, user?.birthDate?.toFormattedString() ?: "N/A")

                    // Set barcode image matching the style
                    views.setImageViewResource(R.id.user_barcode, barcode)

                    // Keep the tap action, since the views replace the whole widget
                    val intent = Intent(Intent.ACTION_VIEW, "myapp://EditIdentification/".toUri(), context, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    views.setOnClickPendingIntent(R.id.user_color, pendingIntent)

                    // Update the widget
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }
            }
        }

        /**
         * Same lookup as the instance fetchUserData. A companion cannot reach instance members, so
         * it needs its own copy.
         */
        private suspend fun fetchUserData(context: Context): User? {
            return try {
                val entryPoint = EntryPoints.get(context.applicationContext, IdWidgetEntryPoint::class.java)
                val idWidgetViewModel = entryPoint.getIdWidgetViewModel()
                idWidgetViewModel.getUser()
            } catch (e: Exception) {
                Log.e("IdWidgetProvider", "Failed to fetch user: ${e.message}", e)
                null
            }
        }

        /**
         * Returns a new bitmap of exactly the given size, using filtered (smoothed) scaling.
         * Aspect ratio is ignored.
         */
        fun resizeBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
            return Bitmap.createScaledBitmap(bitmap, width, height, true)
        }

        // Adaptive UI style helper
        fun getUiStyleForBackground(backgroundColor: Int): UiStyle {
            // Calculate luminance to determine brightness
            val luminance = ColorUtils.calculateLuminance(backgroundColor)
            // Threshold for dark background
            return if (luminance < 0.5) {
                // calculateLuminance gives relative luminance in the range 0 to 1. Mid grey
                // 0xFF808080 comes out at about 0.22, so it counts as dark and gets white text,
                // even though it sits halfway in sRGB.
                UiStyle(Color.WHITE, R.drawable.barcode_white, R.drawable.divider_white) // White text/barcode for dark background
            } else {
                // Light pastel backgrounds, such as those listed in setBG, land here and get black
                // text.
                UiStyle(Color.BLACK, R.drawable.barcode, R.drawable.carddivider) // Black text/barcode for light background
            }
        }

        /**
         * Maps palette colours to rounded-rectangle drawables only on an exact ARGB match. Any
         * other value, including the same RGB with a different alpha, falls back to the grey
         * default rectangle.
         */
        fun setBG(selectedColor: Int): Int{
            return when (selectedColor) {
                0xFFF0F0F0.toInt() -> R.drawable.roundedrectangle
                0xFFD3EBC5.toInt() -> R.drawable.rounded_rectangle_green
                0xFFFFD6E5.toInt() -> R.drawable.rounded_rectangle_pink
                0xFFFDFD96.toInt() -> R.drawable.rounded_rectangle_yellow
                0xFFFFC591.toInt() -> R.drawable.rounded_rectangle_orange
                0xFFDDD1FF.toInt() -> R.drawable.rounded_rectangle_purple
                0xFFC5E3FF.toInt() -> R.drawable.rounded_rectangle_blue
                else -> {
                    R.drawable.roundedrectangle
                }
            }
        }
    }

    /**
     * Lets code outside Hilt's injection pull IdWidgetViewModel from the singleton component, so
     * that view model must be obtainable in singleton scope.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface IdWidgetEntryPoint {
        fun getIdWidgetViewModel(): IdWidgetViewModel
    }
}
