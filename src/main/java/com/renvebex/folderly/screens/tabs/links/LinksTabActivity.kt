/*
 * Shows the links of one course and lets the user add or edit them in a bottom sheet. A
 * LaunchedEffect collects the view model's flow for the course into local state, and the screen
 * shows a spinner, an empty state or the list depending on that state. The empty state, the "Link"
 * button and each row all open the same sheet. They do so by calling expand() and setting
 * isBottomSheetOpen, and a row also sets linkToEdit first. The sheet then shows NewLinkDialog in
 * add mode when linkToEdit is null and in edit mode otherwise, and saving hands the values to the
 * view model.
 */
package com.renvebex.folderly.screens.tabs.links

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.renvebex.folderly.backend.models.Link
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.EmptyStates
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.Version
import com.renvebex.folderly.components.dialogs.NewLinkDialog
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.viewmodel.LinkViewModel
import com.dokar.sheets.m3.BottomSheet
import com.dokar.sheets.rememberBottomSheetState
import kotlinx.coroutines.launch

@Composable
fun LinksTabActivity(
    courseId: String,
    viewModel: LinkViewModel = hiltViewModel(),
    selectedColor: Int
) {
    val context = LocalContext.current
    var isBottomSheetOpen by remember { mutableStateOf(false) }
    // Starts true and only becomes false when the flow first emits, so the spinner stays until the
    // first list arrives.
    var isLoading by remember { mutableStateOf(true) }
    // Null means the sheet adds a new link; a non-null value means the sheet edits that link.
    var linkToEdit by remember { mutableStateOf<Link?>(null) }
    val bottomSheetState = rememberBottomSheetState()
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    var buttonWidth by remember { mutableStateOf(0f) }
    var boxWidth by remember { mutableStateOf(0f) }
    // Replaced in full on each emission, so added or updated links show up through the flow, not
    // through local edits.
    var links by remember { mutableStateOf(listOf<Link>()) }


    // Keyed on courseId, so a new courseId cancels the running collection and starts one for the
    // new course. isLoading is not reset, so the previous links stay visible until the new flow
    // emits.
    LaunchedEffect(courseId) {

        // collect suspends for as long as the flow is active, so this effect keeps the list in
        // sync rather than loading it once.
        viewModel.getLinksByCourseId(courseId).collect {
            links = it
            isLoading = false
        }
    }




    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = 20.dp)
    ) {




        // Exactly one of three states is shown: loading, empty, or the list with its add button.
        if (isLoading) {


            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {

            if (links.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    EmptyStates(version = Version.LINKS) {
                        // expand() suspends, so it runs in the coroutine scope. The flag must also
                        // be set, because the sheet is only composed while isBottomSheetOpen is
                        // true.
                        coroutineScope.launch { bottomSheetState.expand() }
                        isBottomSheetOpen = true
                    }
                }
            } else {
                Spacer(modifier = Modifier.height(20.dp))



                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {

                    // Opens the sheet in add mode, which relies on linkToEdit having been cleared
                    // when an earlier edit ended.
                    FolderlyButtons(
                        text = "Link",
                        onClick = {
                            coroutineScope.launch { bottomSheetState.expand() }
                            isBottomSheetOpen = true
                        },
                        modifier = Modifier,
                        version = ButtonVersion.V3,
                    )

                }

                Spacer(modifier = Modifier.height(10.dp))


                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Keys tie each row to the link's id so rows stay matched to their links when
                    // the list changes. Compose requires these keys to be unique, so two links
                    // with the same id in one list would fail.
                    items(links, key = { it.id }) { link ->


                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Opens the sheet in edit mode for this link.
                                    linkToEdit = link
                                    coroutineScope.launch { bottomSheetState.expand() }
                                    isBottomSheetOpen = true
                                }
                                .onGloballyPositioned {
                                    boxWidth = with(density) { it.size.width.toDp().value }
                                },

                            ) {

                            Text(text = link.title)
                        }


                    }



                }
            }
        }


        if (isBottomSheetOpen) {
            // A light course color is used as the sheet background as it stands; a dark one falls
            // back to Colors.yellow. For example, white (luminance 1.0) is kept, while black
            // (luminance 0.0) gives yellow.
            val backgroundColor = if (Color(selectedColor).luminance() > 0.5f) {
                Color(selectedColor)
            } else {
                Colors.yellow
            }
            BottomSheet(
                state = bottomSheetState,
                skipPeeked = true,
                backgroundColor = backgroundColor,
                showAboveKeyboard = true
            ) {
                // The branch is read on each recomposition, so setting linkToEdit before opening
                // picks the mode.
                if (linkToEdit == null) {

                    // Saving passes courseId, title and url to addLink and closes the sheet. The
                    // new row arrives through the collected flow.
                    NewLinkDialog(onDismiss = {
                        coroutineScope.launch { bottomSheetState.collapse() }
                    }, onValueSent = { title, url ->
                        viewModel.addLink(courseId, title, url)
                        coroutineScope.launch { bottomSheetState.collapse() }
                        isBottomSheetOpen = false
                    }
                    )
                } else {
                    // let takes a non-null snapshot, because linkToEdit is a delegated var and
                    // cannot be smart-cast.
                    linkToEdit?.let { link ->
                        NewLinkDialog(onDismiss = {
                            coroutineScope.launch { bottomSheetState.collapse() }
                            linkToEdit = null
                        }, onValueUpdated = { title, url ->
                            viewModel.updateLink(link, title, url)
                            coroutineScope.launch { bottomSheetState.collapse() }
                            linkToEdit = null
                            isBottomSheetOpen = false

                        },
                            isEditMode = true,
                            linkTitle = link.title,
                            linkUrl = link.url
                        )
                    }
                }
            }
        }
    }


}
