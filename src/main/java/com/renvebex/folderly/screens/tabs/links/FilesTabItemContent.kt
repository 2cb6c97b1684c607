/*
 * Renders one entry of a lazy file list as a swipeable row. The foreground shows an icon picked by
 * file extension and the file's display name, and dragging it left reveals a delete control drawn
 * beneath it. The class is built once with the list, a context, the shared file list state and a
 * view model, then invoked for each lazy item with that item's scope and index. A saved drag
 * offset drives an animated offset that slides the foreground, and a click on the foreground opens
 * the file.
 */
package com.renvebex.folderly.screens.tabs.links

import android.content.Context
import android.net.Uri

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.documentfile.provider.DocumentFile

import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.File
import com.renvebex.folderly.components.ItemType
import com.renvebex.folderly.components.SwipeableEditDelete
import com.renvebex.folderly.components.fileIcon
import com.renvebex.folderly.viewmodel.FileViewModel

import unnamed.AppTypography

class FilesTabItemContent(private val items: List<File>, private val context: Context, private val filesState: MutableState<List<File>>, private val viewModel: FileViewModel) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index falls outside items, so callers must pass an
        // index of this same list.
        val item = items[index]
        // Throws when filesState is empty. The check compares against filesState, not items,
        // so the two lists can disagree about which row is first.
        val hideDivider = item == filesState.value.first()
        // Each row keeps its own offset, and it survives recomposition and saved-state
        // restoration. It always lies between -maxSwipe and 0.
        val offsetX = rememberSaveable { mutableStateOf(0f) }
        // Trails offsetX over 300 ms, so a snap on release slides into place rather than jumping.
        val animatedOffsetX by animateFloatAsState(
            targetValue = offsetX.value,
            animationSpec = tween(
                durationMillis = 300,
                easing = LinearOutSlowInEasing
            )
        )
        val fileUri = Uri.parse(item.filePath)
        // The safe call and elvis below handle a null DocumentFile as well as a null name.
        val documentFile = DocumentFile.fromSingleUri(context, fileUri)
        // Used when DocumentFile gives no name. The last path segment comes already decoded, and a
        // missing segment yields an empty name.
        val fileName = documentFile?.name ?: (fileUri.lastPathSegment ?: "")
        // Gives an empty string when the name has no dot. "Report.PDF" gives "pdf" and "a.tar.gz"
        // gives "gz".
        val fileExtension = fileName.substringAfterLast('.', "").lowercase()
        // Worked example: releasing at -150 passes -100, so the row opens to -240. Releasing at
        // -80 returns it to 0.
        val swipeThreshold = 100f
        val maxSwipe = 240f
        Box(
            modifier = with(scope) { Modifier.animateItem() }
                .fillMaxWidth()
                .pointerInput(Unit) {
                    // Snaps open past the threshold, otherwise springs back closed
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            offsetX.value = if (offsetX.value < -swipeThreshold) -maxSwipe else 0f
                        }
                    ) { _, dragAmount ->
                        offsetX.value =
                            (offsetX.value + dragAmount).coerceIn(-maxSwipe, 0f)
                    }
                }
        ) {
            // Declared before the foreground box, so it is drawn underneath and shows only where
            // the foreground has slid away.
            Box( // Delete swipe icon
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
            ) {
                SwipeableEditDelete(
                    painter = painterResource(id = R.drawable.file),
                    objectCategory = ItemType.FILES,
                    hideDivider = hideDivider,
                    label = "file",
                    hasIncomingLinks = true,
                    toDelete = "file",
                    onDeleteClick = DeleteFileAction(viewModel, item)
                )
            }
            // The opaque white background covers the delete layer while the offset is 0.
            Box( // Whole item swipe container
                modifier = Modifier
                    .fillMaxWidth()
                    .offset { IntOffset(animatedOffsetX.toInt(), 0) }
                    .background(color = Color.White)
                    .padding(vertical = 8.dp)
            ) {
                Row( // Whole clickable item
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 9.5.dp)
                        .clickable(
                            onClick = OpenFileAction(context, fileUri, item)
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // An empty extension falls through to the else branch.
                        when (fileExtension) {
                            "pdf" -> fileIcon(fileExtension, 4294817230) // fffdb5ce
                            "doc", "docx", "odt", "rtf", "pages" -> fileIcon(fileExtension, 4287941375) // ff94caff
                            "xls", "xlsx", "xlsm", "xlsb", "xlt", "xltx", "xltm", "csv" -> fileIcon(fileExtension, 4291095213) // ffc4eaad
                            "ppt", "pptx", "odp", "otp", "key", "sxi" -> fileIcon(fileExtension, 4294947695) // ffffb36f
                            else -> fileIcon(fileExtension, 4291743438) // ffcecece
                        }
                        // Long names wrap to two lines and are then cut off with an ellipsis.
                        Text(
                            text = fileName,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = AppTypography.h1
                        )
                    }
                }
            }
        }
        // Emitted for every row, outside the swipe Box. hideDivider reaches only
        // SwipeableEditDelete and has no effect on this divider.
        Divider()
    }

}
