package com.renvebex.folderly.repository

import com.renvebex.folderly.backend.dao.UserDao
import com.renvebex.folderly.backend.models.User
import kotlinx.coroutines.sync.Mutex

class UserRepository(private val userDao: UserDao) {
    // One per application (the repository is a singleton): IdentificationViewModel orders user reads and writes by it.
    val lock = Mutex()

    suspend fun getUser(): User? = userDao.getUser()

    suspend fun insert(user: User) = userDao.insert(user)

    suspend fun update(user: User) = userDao.update(user)

    suspend fun delete() = userDao.delete()
}
