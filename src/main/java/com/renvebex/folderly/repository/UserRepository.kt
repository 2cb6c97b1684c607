package com.renvebex.folderly.repository

import com.renvebex.folderly.backend.dao.UserDao
import com.renvebex.folderly.backend.models.User

class UserRepository(private val userDao: UserDao) {
    suspend fun getUser(): User? = userDao.getUser()

    suspend fun insert(user: User) = userDao.insert(user)

    suspend fun update(user: User) = userDao.update(user)

    suspend fun delete() = userDao.delete()
}
