package com.renvebex.folderly.components

/**
 * The looks of FolderlyButtons: V for small buttons, FC for flash-card buttons, F for form buttons.
 */
enum class ButtonVersion { V0, V1, V2, V3, V4, V5, FC1, FC2, FC3, FC4, F1, F2, F3, F4, F5 }
