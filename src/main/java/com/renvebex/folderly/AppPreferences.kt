/*
 * Keeps the app's one-off flags and small settings in a private SharedPreferences file, each read
 * by a getter and, for most, written by a setter that saves with apply(). Every getter passes its
 * own default, so an unset key reads like a fresh install: release notes, default labels, week
 * start and paused notifications read false, while the store badge and tutorial read true.
 * Purchases share one key prefix and store one Boolean per product id, so new products need no new
 * keys.
 */
package com.renvebex.folderly

import android.content.Context
import android.content.SharedPreferences

class AppPreferences(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("folderly_preferences", Context.MODE_PRIVATE)

    // Release notes and store badge
    fun shouldShowReleaseNotes(): Boolean = !prefs.getBoolean(KEY_RELEASE_NOTES_SHOWN, false)

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so an
     * immediate shouldShowReleaseNotes() already returns false.
     */
    fun setReleaseNotesShown() = prefs.edit().putBoolean(KEY_RELEASE_NOTES_SHOWN, true).apply()

    fun shouldShowStoreBadge(): Boolean = prefs.getBoolean(KEY_STORE_BADGE, true)

    fun setShowStoreBadge(show: Boolean) = prefs.edit().putBoolean(KEY_STORE_BADGE, show).apply()

    fun shouldShowTutorial(): Boolean = prefs.getBoolean(KEY_SHOW_TUTORIAL, true)

    // Labels
    fun hasAddedDefaultCategories(): Boolean = prefs.getBoolean(KEY_DEFAULT_CATEGORIES, false)

    fun setDefaultCategoriesAdded() = prefs.edit().putBoolean(KEY_DEFAULT_CATEGORIES, true).apply()

    // Schedule
    fun isWeekStartSunday(): Boolean = prefs.getBoolean(KEY_WEEK_START_SUNDAY, false)

    fun setWeekStartSunday(isSunday: Boolean) = prefs.edit().putBoolean(KEY_WEEK_START_SUNDAY, isSunday).apply()

    fun isScheduleNotificationPaused(): Boolean = prefs.getBoolean(KEY_SCHEDULE_PAUSED, false)

    fun setScheduleNotificationPaused(paused: Boolean) = prefs.edit().putBoolean(KEY_SCHEDULE_PAUSED, paused).apply()

    // Default to-do emoji: Settings writes it, to-do creation and editing read it.
    fun getDefaultEmojiIcon(): String = prefs.getString(KEY_TODO_EMOJI, DEFAULT_TODO_EMOJI) ?: DEFAULT_TODO_EMOJI

    fun setDefaultEmojiIcon(emoji: String) = prefs.edit().putString(KEY_TODO_EMOJI, emoji).apply()

    // Purchased features: only a completed purchase records a product id.
    fun isFeatureEnabled(productId: String): Boolean = prefs.getBoolean(KEY_FEATURE_PREFIX + productId, false)

    /**
     * The key is the prefix plus the id, e.g. "dark_mode" is stored under
     * "feature_purchased_dark_mode"; nothing here ever sets it back to false.
     */
    fun recordPurchase(productId: String) = prefs.edit().putBoolean(KEY_FEATURE_PREFIX + productId, true).apply()

    /**
     * These key strings are what is saved on the device; renaming one leaves the old value unread,
     * and the getter falls back to its default.
     */
    private companion object {
        const val KEY_RELEASE_NOTES_SHOWN = "release_notes_shown"
        const val KEY_STORE_BADGE = "show_store_badge"
        const val KEY_SHOW_TUTORIAL = "show_tutorial"
        const val KEY_DEFAULT_CATEGORIES = "default_categories_added"
        const val KEY_WEEK_START_SUNDAY = "week_start_sunday"
        const val KEY_SCHEDULE_PAUSED = "schedule_notifications_paused"
        const val KEY_TODO_EMOJI = "default_todo_emoji"
        const val DEFAULT_TODO_EMOJI = "\uD83D\uDCDD"
        const val KEY_FEATURE_PREFIX = "feature_purchased_"
    }
}
