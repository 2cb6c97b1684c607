/*
 * Owns the database and query threads of a screen test, so teardown can order their shutdown.
 */
package com.renvebex.folderly.backend.database

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * An in-memory AppDatabase for tests that show screens through createComposeRule, used as the outer rule.
 * First it tells Robolectric of the compose rule's host activity, which is not in the app manifest. It ends
 * after the compose rule has ended the screen: the view models in [viewModels] stop, their last queries end,
 * then the database closes.
 */
class ScreenDatabase : ExternalResource() {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Room runs its queries on this pool, which after() can wait on.
     */
    private val queries = Executors.newCachedThreadPool()
    /**
     * clear() calls each stored view model's onCleared.
     */
    val viewModels = ViewModelStore()
    lateinit var db: AppDatabase

    override fun before() {
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).setQueryExecutor(queries).build()
    }

    override fun after() {
        viewModels.clear()
        // shutdown lets queued queries finish but takes no new ones; the database closes only
        // after they end or 10 s pass.
        queries.shutdown()
        queries.awaitTermination(10, TimeUnit.SECONDS)
        db.close()
    }
}
