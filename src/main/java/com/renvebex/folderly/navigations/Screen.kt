/*
 * Groups argument readers for each route as singleton objects under one sealed type. Each reader
 * pulls a string key out of the nullable Bundle it is given. They differ in how a missing value
 * comes back: some return null, others an empty string.
 */
package com.renvebex.folderly.navigations

import android.os.Bundle

/**
 * Argument readers of the routes that take arguments, given the destination's arguments bundle.
 */
sealed class Screen {
    object CourseDetails : Screen() {
        /**
         * Nullable: a missing bundle or key gives null, which the caller has to handle.
         */
        fun getCourseId(arguments: Bundle?): String? = arguments?.getString("courseId")
    }

    object StudySetsCreation : Screen() {
        fun getCourseId(arguments: Bundle?): String? = arguments?.getString("courseId")
    }

    object EditStudySets : Screen() {
        /**
         * orEmpty turns a missing bundle or key into an empty string. Callers never see null, but
         * must treat an empty id as not found.
         */
        fun getStudySetId(arguments: Bundle?): String = arguments?.getString("studySetId").orEmpty()
    }

    object EditCourse : Screen() {
        fun getCourseId(arguments: Bundle?): String = arguments?.getString("courseId").orEmpty()
    }

    object StudySetView : Screen() {
        fun getStudySetId(arguments: Bundle?): String = arguments?.getString("studySetId").orEmpty()
    }

    object FlashCardsActivity : Screen() {
        fun getStudySetId(arguments: Bundle?): String = arguments?.getString("studySetId").orEmpty()
    }

    object TodoCreation : Screen() {
        fun getCourseId(arguments: Bundle?): String? = arguments?.getString("courseId")
    }

    object EditSchedule : Screen() {
        fun getScheduleId(arguments: Bundle?): String = arguments?.getString("scheduleId").orEmpty()
        fun getCourseId(arguments: Bundle?): String = arguments?.getString("courseId").orEmpty()
    }

    object EditToDo : Screen() {
        fun getTodoId(arguments: Bundle?): String = arguments?.getString("todoId").orEmpty()
        /**
         * getBoolean already returns false for an absent key; the elvis operator only covers a
         * null bundle.
         */
        fun getIsEditedFromCourse(arguments: Bundle?): Boolean =
            arguments?.getBoolean("isEditedFromCourse") ?: false
    }
}
