/*
 * Loads, creates, updates, resets and deletes the stored user through the repository, and exposes
 * the result and the editing choices (colour, profile image, logo image, logo index) as state
 * flows for the screens. Images are compressed to PNG and handed to the file database, and the
 * logo index is written into the logo's file name so it can be read back when the user is loaded.
 * Most user reads and writes go through launchLocked, which queues them on one lock shared by
 * every instance and runs them in a companion scope not tied to this view model. The recorded
 * picture can also be rendered to a bitmap, saved to the public Pictures folder, indexed by the
 * media scanner and offered to a share chooser. After a create or update the ID widget is asked to
 * refresh.
 */
package com.renvebex.folderly.viewmodel

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Picture
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.widget.Toast

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renvebex.folderly.backend.database.AppDatabase
import com.renvebex.folderly.backend.database.FileDatabase
import com.renvebex.folderly.backend.models.User
import com.renvebex.folderly.repository.UserRepository
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.widgets.id.IdWidgetProvider

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.withLock

@HiltViewModel
class IdentificationViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val fileDatabase: FileDatabase,
    private val appDatabase: AppDatabase,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Screen state for the stored user: Loading until a read or create finishes, Success with the
     * user, or Error with a message. Error("No user found") is set both when nothing is stored and
     * after deleteUser.
     */
    sealed class UserUIState {
        object Loading : UserUIState()
        data class Success(val user: User) : UserUIState()
        data class Error(val message: String) : UserUIState()
    }

    private val _userState = MutableStateFlow<UserUIState>(UserUIState.Loading)
    val userState: StateFlow<UserUIState> get() = _userState

    /**
     * Held as an ARGB int rather than a Compose Color, so it matches the Int that
     * User.selectedColor and createUser take.
     */
    private val _selectedColor = MutableStateFlow(Colors.gray.toArgb())
    val selectedColor: StateFlow<Int> get() = _selectedColor

    private val _profileImageBitmap = MutableStateFlow<ImageBitmap?>(null)
    val profileImageBitmap: StateFlow<ImageBitmap?> get() = _profileImageBitmap

    private val _logoImageBitmap = MutableStateFlow<ImageBitmap?>(null)
    val logoImageBitmap: StateFlow<ImageBitmap?> get() = _logoImageBitmap

    /**
     * Index 0 stands for a custom logo and any other value for a default logo, as used by the file
     * names in createUser and updateUser.
     */
    private val _selectedIndex = MutableStateFlow(1) // Default to the first logo
    val selectedIndex: StateFlow<Int> get() = _selectedIndex

    /**
     * exportAndShareCard renders whatever has been recorded into this Picture, and its width and
     * height become the exported bitmap's size.
     */
    val picture: Picture = Picture()

    // Shared by every instance of the same application (see launchLocked).
    private val userLock = userRepository.lock

    /**
     * Starting the read here means userState leaves Loading without the screen having to ask.
     */
    init {
        fetchUser()
        Log.d("Navbar", "User Fetched")
    }

    fun createUser(
        userId: String,
        name: String,
        schoolYear: String,
        schoolName: String,
        birthDate: Date,
        email: String,
        selectedColor: Int,
        profileImageBitmap: ImageBitmap?,
        logoImageBitmap: ImageBitmap?,
        selectedIndex: Int,
    ) {
        // Runs in viewModelScope rather than through launchLocked, so it does not wait on the
        // shared lock.
        viewModelScope.launch {
            _userState.value = UserUIState.Loading

            // A null bitmap or a failed save both give null here, which is stored as an empty
            // string below.
            val profileImagePath =
                profileImageBitmap?.let { saveBitmapToFile(it, "profile_image_$userId.png") }
            val logoImagePath =
                logoImageBitmap?.let {
                    // The index is part of the name so extractIndexFromFileName can recover it,
                    // e.g. index 3 and userId "u1" give "logo_default_3_u1.png", while index 0
                    // gives "logo_image_u1.png".
                    val fileName = if (selectedIndex == 0) {
                        "logo_image_$userId.png"
                    } else {
                        "logo_default_${selectedIndex}_$userId.png"
                    }
                    saveBitmapToFile(it, fileName)
                }


            val user = User(
                userId = userId,
                name = name,
                email = email,
                schoolYear = schoolYear,
                schoolName = schoolName,
                birthDate = birthDate,
                profileImagePath = profileImagePath ?: "",
                logoImagePath = logoImagePath ?: "",
                selectedColor = selectedColor
            )

            // Set before the insert so the flow matches the logo name just chosen.
            _selectedIndex.value = selectedIndex
            userRepository.insert(user)
            // Called after the insert so the widget reads the newly stored user.
            IdWidgetProvider.updateWidget(context)
            _userState.value = UserUIState.Success(user)
        }
    }

    fun fetchUser() {
        launchLocked {
            try {
                val user = userRepository.getUser()
                if (user != null) {
                    val logoImagePath = user.logoImagePath
                    // Recovers the logo choice from the stored name, so the selector shows the
                    // same logo after a restart. A custom or empty name gives 0.
                    val index = extractIndexFromFileName(logoImagePath)
                    _selectedIndex.value = index
                    _userState.value = UserUIState.Success(user)
                } else {
                    _userState.value = UserUIState.Error("No user found")
                }
            } catch (e: Exception) {
                // Any failure from the repository becomes an Error state instead of escaping the
                // coroutine.
                _userState.value = UserUIState.Error("Failed to fetch user: ${e.message}")
            }
        }
        Log.d("Navbar", "User Fetched")
    }

    fun updateUser(
        user: User,
        profileImageBitmap: ImageBitmap?,
        logoImageBitmap: ImageBitmap?
    ) {
        launchLocked {
            try {
                // Save updated profile image and use the returned file path, or use the existing path if no new image
                val updatedProfileImagePath = profileImageBitmap?.let {
                    // Because the elvis operator follows the let, a save that fails and returns
                    // null also falls back to the existing path, just like a null bitmap.
                    saveBitmapToFile(it, "profile_image_${user.userId}.png")
                } ?: user.profileImagePath

                Log.d("selectedIndex", _selectedIndex.value.toString())
                // Update logo image path in the local database
                val updatedLogoImagePath = logoImageBitmap?.let {
                    // The name uses the index currently in the flow, so setSelectedIndex has to be
                    // called before updateUser for a new default logo to get the right name.
                    val index = _selectedIndex.value
                    val fileName = if (index == 0) {
                        // Save custom logo if index is 0
                        "logo_image_${user.userId}.png"
                    } else {
                        // Save default logo if index is not 0
                        "logo_default_${index}_${user.userId}.png"
                    }
                    saveBitmapToFile(it, fileName)
                } ?: user.logoImagePath


                val updatedUser = user.copy(
                    profileImagePath = updatedProfileImagePath,
                    logoImagePath = updatedLogoImagePath,
                )

                // On any exception in this block the error is only logged and userState keeps its
                // previous value.
                userRepository.update(updatedUser)
                _userState.value = UserUIState.Success(updatedUser)

                    IdWidgetProvider.updateWidget(context)

            } catch (e: Exception) {
                Log.e("updateUser", "Error updating user and widget: ${e.message}", e)
            }
        }
    }

    fun deleteUser() {
        viewModelScope.launch {
            userRepository.delete()
            _userState.value = UserUIState.Error("No user found")
        }
    }

    fun reset() {
        launchLocked {
            // White is used here, while a new view model starts with gray as the selected colour.
            val default_color = Color.White.toArgb()

            val local_user = userRepository.getUser()

            // With no stored row, a blank user with an empty id is built, and the positional
            // arguments follow the User constructor's order.
            val new_user: User = if (local_user == null) {
                User("", "", "", "", "", Date(), "", "", default_color)
            } else {
                local_user.copy(
                    name = "",
                    email = "",
                    schoolYear = "",
                    schoolName = "",
                    birthDate = Date(),
                    profileImagePath = "",
                    logoImagePath = "",
                    selectedColor = default_color
                )
            }
            // Returns to the same index a new view model starts with.
            _selectedIndex.value = 1
            userRepository.update(new_user)
            _selectedColor.value = default_color
            _profileImageBitmap.value = null
            _logoImageBitmap.value = null
            // Reported as Success with the blank user, not as an Error, so screens show empty
            // fields.
            _userState.value = UserUIState.Success(new_user)

        }
    }

    fun setProfileImageBitmap(image: ImageBitmap?) {
        _profileImageBitmap.value = image
    }

    fun setLogoImageBitmap(image: ImageBitmap?) {
        _logoImageBitmap.value = image
    }

    fun setSelectedColor(color: Int) {
        _selectedColor.value = color
    }

    fun setSelectedIndex(index: Int) {
        _selectedIndex.value = index
    }

    private fun saveBitmapToFile(
        bitmap: ImageBitmap,
        fileName: String
    ): String? {
        // Compresses to an in-memory PNG first, then passes the bytes to saveFile and returns its
        // result. Any exception is logged and gives null, which callers treat as no new image.
        return try {
            val uploadedBitmap = bitmap.asAndroidBitmap()
            val byteArrayOutputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            uploadedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            fileDatabase.saveFile(fileName, byteArrayOutputStream.toByteArray())
        } catch (e: IllegalArgumentException) {
            Log.e("upload_error", "IllegalArgumentException: ${e.message}", e)
            null
        } catch (e: Exception) {
            Log.e("upload_error", "Error saving bitmap to file: ${e.message}", e)
            null
        }
    }

    /**
     * find searches anywhere in the string, so a full path matches too:
     * "/files/logo_default_2_abc.png" gives 2. No match, a custom "logo_image_" name, an empty
     * string or digits too large for an Int (toIntOrNull gives null) all give 0.
     */
    fun extractIndexFromFileName(fileName: String): Int {
        // Define a regex pattern to match the index part of the file name
        val regex = Regex("logo_default_(\\d+)_.*\\.png")

        // Match the pattern against the input file name
        val matchResult = regex.find(fileName)

        // If a match is found, extract the index group
        return matchResult?.groups?.get(1)?.value?.toIntOrNull() ?: 0
    }

fun exportAndShareCard(context: Context) {
    // Runs on the IO dispatcher for the drawing, file write and scan, and switches to Main only
    // for toasts. Any exception along the way, including an unrecorded picture with zero size,
    // ends in the failure toast.
    viewModelScope.launch(Dispatchers.IO) {
        try {
            val bitmap = createBitmapFromPicture(picture)
            val uri = saveToDisk(bitmap, context)
            shareBitmap(context, uri)
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Failed to download image: ${e.message}", Toast.LENGTH_LONG)
                    .show()
            }
        }
    }
}

    private fun createBitmapFromPicture(picture: Picture): Bitmap {
        // ARGB_8888 takes 4 bytes per pixel, so a 1000 by 600 picture needs 2,400,000 bytes.
        // Bitmap.createBitmap throws if either side is zero.
        val bitmap = Bitmap.createBitmap(
            picture.width,
            picture.height,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        // Starts from a fully transparent canvas, so areas the picture does not paint stay
        // transparent in the PNG.
        canvas.drawColor(android.graphics.Color.TRANSPARENT)
        canvas.drawPicture(picture)
        return bitmap
    }

    private suspend fun saveToDisk(bitmap: Bitmap, context: Context): Uri {
        // The millisecond timestamp keeps each export from overwriting an earlier one.
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "screenshot-${System.currentTimeMillis()}.png"
        )

        writeBitmap(file, bitmap, Bitmap.CompressFormat.PNG, 100)

        // The media scanner supplies the content URI that is shared, so a missing URI is treated
        // as a failed save.
        return scanFilePath(context, file.path)
            ?: throw Exception("File could not be saved")
    }

    private suspend fun scanFilePath(context: Context, filePath: String): Uri? {
        // Turns the scanner callback into a suspending call, resuming with the URI it reports.
        return suspendCancellableCoroutine { continuation ->
            MediaScannerConnection.scanFile(
                context,
                arrayOf(filePath),
                arrayOf("image/png")
            ) { _, scannedUri ->
                if (scannedUri == null) {
                    // Cancelling with an exception makes the waiting call fail, and
                    // exportAndShareCard's catch turns that into the failure toast.
                    continuation.cancel(Exception("File $filePath could not be scanned"))
                } else {
                    continuation.resume(scannedUri)
                }
            }
        }
    }

    private fun writeBitmap(file: File, bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int) {
        // use closes the stream even if compress throws.
        file.outputStream().use { out ->
            bitmap.compress(format, quality, out)
            out.flush()
        }
    }

    private suspend fun shareBitmap(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the app chosen from the chooser read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Image downloaded successfully!", Toast.LENGTH_SHORT).show()
        }

        ContextCompat.startActivity(
            context,
            Intent.createChooser(
                intent,
                "Share your image"
            ),
            null
        )
    }

    /**
     * This clears the six tables, and then reset blanks the profile row. The erased message is
     * set after reset's own state, as the lock runs them in call order.
     */
    fun eraseData() {
        // Because launchLocked starts undispatched, this block joins the lock queue before reset()
        // is called. withLock releases the lock even if a delete throws, so the queued reset and
        // message still run.
        launchLocked(Dispatchers.IO) {
            appDatabase.courseDao().deleteAll()
            appDatabase.scheduleDao().deleteAll()
            appDatabase.todoDao().deleteAll()
            appDatabase.fileDao().deleteAll()
            appDatabase.linkDao().deleteAll()
            appDatabase.studysetDao().deleteAll()
        }
        reset()
        launchLocked { _userState.value = UserUIState.Error("All data erased") }
    }

    /**
     * Reads and writes of the user take one lock shared by every instance, in call order, so a
     * screen that reads after another screen's write sees what is stored. They run in a scope that
     * outlives the screens, so a save or erase started by a screen that then closes still finishes.
     */
    private fun launchLocked(
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit
    ) = userScope.launch(context, CoroutineStart.UNDISPATCHED) { userLock.withLock { block() } }

    companion object {
        /**
         * One scope in the companion for every instance. The SupervisorJob keeps a failed block
         * from cancelling the others, and Main.immediate runs a block at once when the caller is
         * already on the main thread.
         */
        private val userScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    }
}
