/*
 * Distinguishes two label kinds, PERSONAL and CLASS.
 */
package com.renvebex.folderly.backend.models

enum class LabelType {
    PERSONAL,
    CLASS
}
