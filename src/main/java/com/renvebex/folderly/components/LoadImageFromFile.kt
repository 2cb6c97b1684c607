package com.renvebex.folderly.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

// Null when the file is absent or cannot be decoded.
fun loadImageFromFile(path: String): Bitmap? =
    if (File(path).isFile) BitmapFactory.decodeFile(path) else null
