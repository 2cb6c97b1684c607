/*
 * Registers the app's data and service objects in Hilt's application-wide singleton component. One
 * Room database is built from the application context, each DAO is taken from that database, and
 * each repository wraps the DAO or DAOs it receives, so objects are built in the order database,
 * DAO, repository. A separate FileDatabase, the schedule notification helper and the billing
 * manager are also created once from the same context for the life of the app.
 */
package com.renvebex.folderly.di

import android.content.Context

import androidx.room.Room

import com.renvebex.folderly.backend.dao.CourseDao
import com.renvebex.folderly.backend.dao.FileDao
import com.renvebex.folderly.backend.dao.LinkDao
import com.renvebex.folderly.backend.dao.ScheduleDao
import com.renvebex.folderly.backend.dao.StudySetDao
import com.renvebex.folderly.backend.dao.SubTodoDao
import com.renvebex.folderly.backend.dao.ToDoDao
import com.renvebex.folderly.backend.dao.UserDao
import com.renvebex.folderly.backend.database.AppDatabase
import com.renvebex.folderly.backend.database.FileDatabase
import com.renvebex.folderly.backend.database.Migrations
import com.renvebex.folderly.notifications.ScheduleNotification
import com.renvebex.folderly.premium.subscription.BillingManager
import com.renvebex.folderly.repository.CourseRepository
import com.renvebex.folderly.repository.FileRepository
import com.renvebex.folderly.repository.LinkRepository
import com.renvebex.folderly.repository.ScheduleRepository
import com.renvebex.folderly.repository.StudySetRepository
import com.renvebex.folderly.repository.ToDoRepository
import com.renvebex.folderly.repository.UserRepository

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    // Provide the Room Database
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
        // Room opens or creates the file named here and, when its stored schema version is older,
        // runs the listed migrations in order from version 1 through 4. If the database version is
        // raised without registering the matching migration, Room fails when it opens an older
        // file, because no destructive fallback is configured.
        return Room.databaseBuilder(
            context.applicationContext,
            AppDatabase::class.java,
            "folderly_database"
        )
            .addMigrations(Migrations.MIGRATION_1_2, 
                Migrations.MIGRATION_2_3,
                Migrations.MIGRATION_3_4)
            .build()
    }

    @Provides
    fun provideUserDao(database: AppDatabase): UserDao {
        return database.userDao()
    }

    @Provides
    @Singleton
    fun provideUserRepository(userDao: UserDao): UserRepository {
        return UserRepository(userDao)
    }

    @Provides @Singleton
    fun provideToDoDao(database: AppDatabase): ToDoDao = database.todoDao()

    @Provides @Singleton
    fun provideSubTodoDao(appDatabase: AppDatabase): SubTodoDao =
        appDatabase.subTodoDao()

    /**
     * The repository takes both the to-do DAO and the sub-to-do DAO, and both come from the same
     * database instance.
     */
    @Provides @Singleton
    fun provideToDoRepository(toDoDao: ToDoDao, subTodoDao: SubTodoDao): ToDoRepository {
        return ToDoRepository(toDoDao, subTodoDao)
    }

    @Provides
    @Singleton
    fun provideCourseDao(database: AppDatabase): CourseDao {
        return database.courseDao()
    }

    @Provides @Singleton
    fun provideCourseRepository(
        courseDao: CourseDao
    ): CourseRepository = CourseRepository(courseDao)

    @Provides @Singleton
    fun provideScheduleDao(database: AppDatabase): ScheduleDao = database.scheduleDao()

    @Provides @Singleton
    fun provideScheduleRepository(
        scheduleDao: ScheduleDao
    ): ScheduleRepository = ScheduleRepository(scheduleDao)

    @Provides @Singleton
    fun provideLinksDao(database: AppDatabase): LinkDao = database.linkDao()

    @Provides @Singleton
    fun provideLinksRepository(
        linkDao: LinkDao
    ): LinkRepository = LinkRepository(linkDao)

    @Provides @Singleton
    fun provideFilesDao(database: AppDatabase): FileDao = database.fileDao()

    @Provides @Singleton
    fun provideFilesRepository(
        fileDao: FileDao
    ): FileRepository = FileRepository(fileDao)

    @Provides @Singleton
    fun provideStudySetDao(database: AppDatabase): StudySetDao = database.studysetDao()

    @Provides @Singleton
    fun provideStudySetRepository(
        studySetDao: StudySetDao
    ): StudySetRepository = StudySetRepository(studySetDao)

    /**
     * FileDatabase is built directly from the application context rather than taken from
     * AppDatabase, so it is a separate object from the Room database above.
     */
    @Provides @Singleton
    fun provideFileDatabase(@ApplicationContext context: Context): FileDatabase =
        FileDatabase(context)

    @Provides
    @Singleton
    fun provideScheduleNotification(): ScheduleNotification {
        return ScheduleNotification()
    }

    @Provides
    @Singleton
    fun provideBillingManager(@ApplicationContext context: Context): BillingManager {
        return BillingManager(context)
    }


}
