/*
 * Room migrations that bring an older database up to version 4 by creating the tables each version
 * added, without changing existing rows. Each object covers a single version step, so a version 1
 * install needs all three in order. The SQL has to match what Room derives from the entity
 * classes, including column names, NOT NULL flags, primary keys, foreign keys with ON DELETE
 * CASCADE and the index on each foreign key column, because Room checks the schema after migrating
 * and fails on any mismatch.
 */
package com.renvebex.folderly.backend.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 1 held users, courses and schedules; each later version added whole tables: to-dos with
 * their categories and sub-todos (2), course links and files (3), study sets with flash cards (4).
 */
object Migrations {
    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `categories` (`categoryId` TEXT NOT NULL, " +
                    "`userId` TEXT NOT NULL, `name` TEXT NOT NULL, `dateCreated` TEXT NOT NULL, " +
                    "PRIMARY KEY(`categoryId`))"
            )
            // Booleans are stored as INTEGER 0 or 1. courseId and categoryId may be null, and
            // deleting a course or a category deletes its to-dos through the cascades.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `todos` (`todoId` TEXT NOT NULL, `userId` TEXT NOT NULL, " +
                    "`name` TEXT NOT NULL, `label` TEXT NOT NULL, `emoji` TEXT NOT NULL, " +
                    "`labelType` TEXT NOT NULL, `courseId` TEXT, `categoryId` TEXT, `deadlineDate` TEXT, " +
                    "`dateCompleted` TEXT, `dateCreated` TEXT NOT NULL, `isArchived` INTEGER NOT NULL, " +
                    "`hasDeadline` INTEGER NOT NULL, `description` TEXT, " +
                    "`remindDailyUntilDeadline` INTEGER NOT NULL, `dailyReminderTime` TEXT, " +
                    "PRIMARY KEY(`todoId`), " +
                    "FOREIGN KEY(`courseId`) REFERENCES `courses`(`courseId`) ON UPDATE NO ACTION ON DELETE CASCADE, " +
                    "FOREIGN KEY(`categoryId`) REFERENCES `categories`(`categoryId`) ON UPDATE NO ACTION ON DELETE CASCADE)"
            )
            // The index names follow the index_table_column pattern so they match the indices the
            // entities declare; they also spare each parent delete a full scan of the child table.
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_todos_courseId` ON `todos` (`courseId`)")
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_todos_categoryId` ON `todos` (`categoryId`)")
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `sub_todos` (`subTodoId` TEXT NOT NULL, `todoId` TEXT NOT NULL, " +
                    "`description` TEXT NOT NULL, `isChecked` INTEGER NOT NULL, PRIMARY KEY(`subTodoId`), " +
                    "FOREIGN KEY(`todoId`) REFERENCES `todos`(`todoId`) ON UPDATE NO ACTION ON DELETE CASCADE)"
            )
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_sub_todos_todoId` ON `sub_todos` (`todoId`)")
        }
    }

    /**
     * Links and files each carry a NOT NULL courseId and cascade with their course; files keep
     * only a path, not the contents.
     */
    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `links` (`id` TEXT NOT NULL, `courseId` TEXT NOT NULL, " +
                    "`title` TEXT NOT NULL, `url` TEXT NOT NULL, PRIMARY KEY(`id`), " +
                    "FOREIGN KEY(`courseId`) REFERENCES `courses`(`courseId`) ON UPDATE NO ACTION ON DELETE CASCADE)"
            )
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_links_courseId` ON `links` (`courseId`)")
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `files` (`fileId` TEXT NOT NULL, `courseId` TEXT NOT NULL, " +
                    "`filePath` TEXT NOT NULL, `dateCreated` TEXT NOT NULL, PRIMARY KEY(`fileId`), " +
                    "FOREIGN KEY(`courseId`) REFERENCES `courses`(`courseId`) ON UPDATE NO ACTION ON DELETE CASCADE)"
            )
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_files_courseId` ON `files` (`courseId`)")
        }
    }

    /**
     * Cards cascade from study sets, which cascade from courses, so deleting a course also removes
     * its study sets and their cards.
     */
    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `study_sets` (`studySetId` TEXT NOT NULL, " +
                    "`courseId` TEXT NOT NULL, `term` TEXT NOT NULL, `dateCreated` TEXT NOT NULL, " +
                    "PRIMARY KEY(`studySetId`), " +
                    "FOREIGN KEY(`courseId`) REFERENCES `courses`(`courseId`) ON UPDATE NO ACTION ON DELETE CASCADE)"
            )
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_study_sets_courseId` ON `study_sets` (`courseId`)")
            // definition and imagePath are nullable, so a card needs only a term.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `flash_cards` (`flashCardId` TEXT NOT NULL, " +
                    "`studySetId` TEXT NOT NULL, `term` TEXT NOT NULL, `definition` TEXT, `imagePath` TEXT, " +
                    "PRIMARY KEY(`flashCardId`), " +
                    "FOREIGN KEY(`studySetId`) REFERENCES `study_sets`(`studySetId`) ON UPDATE NO ACTION ON DELETE CASCADE)"
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS `index_flash_cards_studySetId` ON `flash_cards` (`studySetId`)"
            )
        }
    }
}
