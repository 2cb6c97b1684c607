/*
 * EditIdentification is the only declared route; each new route of this kind needs its own
 * constant here.
 */
package com.renvebex.folderly.navigations

/**
 * Route names used through their enum name.
 */
enum class FolderlyScreens {
    EditIdentification
}
