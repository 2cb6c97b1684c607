/*
 * Writes byte arrays into the app's internal files folder, optionally in a subfolder, and
 * overwrites any file of the same name.
 */
package com.renvebex.folderly.backend.database

import android.content.Context
import android.util.Log
import java.io.File

/**
 * Stores files under the app's private files folder; each save returns the absolute path, or null
 * when the write fails.
 */
class FileDatabase(private val context: Context) {

    fun saveFile(fileName: String, bytes: ByteArray): String? =
        write(File(context.filesDir, fileName), bytes)

    fun saveFileToDirectory(directoryPath: String, newFilename: String, fileData: ByteArray): String? {
        val directory = File(context.filesDir, directoryPath)
        // The result is not checked; if the folder cannot be made, writeBytes throws and write
        // returns null.
        directory.mkdirs()
        return write(File(directory, newFilename), fileData)
    }

    private fun write(file: File, bytes: ByteArray): String? {
        return try {
            file.writeBytes(bytes)
            file.absolutePath
        } catch (e: Exception) {
            Log.e("FileDatabase", "Error writing ${file.path}: ${e.message}", e)
            null
        }
    }
}
