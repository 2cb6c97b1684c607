/*
 * Checks the app's Room database on real files. The first test writes a version-1 schema and one
 * course row with raw SQLite. It then opens the file through AppModule, so Room migrates it, and
 * reads the course back. The second test writes bytes through FileDatabase and reads the files at
 * the returned paths.
 */
package com.renvebex.folderly.backend.database

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.di.AppModule
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A plain Application is used, so no app-specific startup code runs in these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MigrationsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun version1DatabaseOpensAtVersion4() {
        // This is the same path Room resolves for this name, so AppModule opens the file written
        // here; its directory may not exist yet.
        val file = context.getDatabasePath("folderly_database").apply { parentFile?.mkdirs() }
        // use closes this handle before Room opens the file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                "CREATE TABLE `users` (`userId` TEXT NOT NULL, `name` TEXT NOT NULL, `email` TEXT NOT NULL, " +
                    "`schoolYear` TEXT NOT NULL, `schoolName` TEXT NOT NULL, `birthDate` INTEGER NOT NULL, " +
                    "`profileImagePath` TEXT NOT NULL, `logoImagePath` TEXT NOT NULL, " +
                    "`selectedColor` INTEGER NOT NULL, PRIMARY KEY(`userId`))"
            )
            db.execSQL(
                "CREATE TABLE `courses` (`courseId` TEXT NOT NULL, `userId` TEXT NOT NULL, " +
                    "`isArchived` INTEGER NOT NULL, `isSched` INTEGER NOT NULL, `isCourse` INTEGER NOT NULL, " +
                    "`courseName` TEXT NOT NULL, `instructor` TEXT NOT NULL, `roomLocation` TEXT NOT NULL, " +
                    "`selectedColor` INTEGER NOT NULL, `headerImagePath` TEXT NOT NULL, " +
                    "`profileImagePath` TEXT NOT NULL, `dateCreated` TEXT NOT NULL, PRIMARY KEY(`courseId`))"
            )
            // Columns, the foreign key and the index must be what the migrations expect to start
            // from, or the migration or the final schema check fails.
            db.execSQL(
                "CREATE TABLE `schedules` (`scheduleId` TEXT NOT NULL, `courseId` TEXT NOT NULL, " +
                    "`listOfDays` TEXT NOT NULL, `timeStart` TEXT, `timeEnd` TEXT, PRIMARY KEY(`scheduleId`), " +
                    "FOREIGN KEY(`courseId`) REFERENCES `courses`(`courseId`) ON UPDATE NO ACTION ON DELETE CASCADE)"
            )
            db.execSQL("CREATE INDEX `index_schedules_courseId` ON `schedules` (`courseId`)")
            // The values are positional: isArchived 0, isSched 0, isCourse 1, selectedColor 1, and
            // dateCreated as text.
            db.execSQL(
                "INSERT INTO courses VALUES ('c1', 'u1', 0, 0, 1, 'Math', '', '', 1, '', '', '2024-01-01T08:00')"
            )
            // Sets user_version, from which Room picks the migrations to run, here from 1 up to 4.
            db.version = 1
        }

        // Room checks every table against the v4 entities after the migrations run.
        val appDatabase = AppModule.provideAppDatabase(context)
        // first() takes the flow's first emission; a null would fail the assertion below.
        val course: Course? = runBlocking { appDatabase.courseDao().getCourseById("c1").first() }
        assertEquals("Math", course?.courseName)
        assertEquals(4, appDatabase.openHelper.readableDatabase.version)
        appDatabase.close()
    }

    @Test
    fun fileDatabaseWritesReadableFiles() {
        val files = FileDatabase(context)
        // The !! makes a null path from saveFile fail the test.
        val image = files.saveFile("profile_image_u1.png", byteArrayOf(1, 2, 3))!!
        assertArrayEquals(byteArrayOf(1, 2, 3), File(image).readBytes())
        val doc = files.saveFileToDirectory("course_c1/files/", "notes.txt", "hi".toByteArray())!!
        // The returned path is the directory argument joined to the file name.
        assertTrue(doc.endsWith("course_c1/files/notes.txt"))
        assertEquals("hi", File(doc).readText())
    }
}
