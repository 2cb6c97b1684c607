/*
 * Reads the user from the injected repository and returns whatever it yields, null included.
 */
package com.renvebex.folderly.widgets.id

import com.renvebex.folderly.backend.models.User
import com.renvebex.folderly.repository.UserRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IdWidgetViewModel @Inject constructor(
    private val userRepository: UserRepository
) {

    suspend fun getUser(): User? {
        // Runs the repository call on the IO dispatcher, off the caller's thread.
        return withContext(Dispatchers.IO) {
            userRepository.getUser()
        }
    }
}
