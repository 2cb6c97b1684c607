/*
 * Renders a scrollable FAQ screen. A scaffold with a back-button top bar holds a lazy list: a
 * header, then one expandable row for each entry of FAQList, numbered from 1, then a bottom
 * spacer. Each row keeps its own expanded flag, which a tap on the row or on its arrow badge
 * flips, and its height animates as the answer appears or disappears. The answer shows as plain
 * text, or, when it holds Markdown-style [text](url) links, as annotated text whose link spans
 * open their URL through the platform URI handler on tap.
 */
package unnamed

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController

import com.renvebex.folderly.components.TopBar
import com.renvebex.folderly.ui.theme.Colors

/**
 * When the caller passes no navController, a fresh one is remembered here and handed to the top
 * bar.
 */
@Composable
fun FaqSheet(
    modifier: Modifier = Modifier,
    navController: NavController = rememberNavController(),
) {
    // The scaffold supplies innerPadding so the list starts below the top bar; the list adds 10dp
    // of side padding on top of that.
    Scaffold(
        containerColor = Colors.blue,
        topBar = {
            TopBar(
                navController = navController,
                title = "",
                hasBackButton = true,
                isFaq = true
            )
        }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .padding(horizontal = 10.dp)
        ) {
            item{
                Spacer(Modifier.height(20.dp))
                Text("Folderly FAQs", style = AppTypography.h1)
                Text(
                    "Easy access to all your files",
                    style = AppTypography.b1
                )
                Spacer(Modifier.height(20.dp))
            }

            // itemsIndexed counts from 0, so index+1 makes the first entry show as 01.
            itemsIndexed(FAQList) { index, item ->
                FaqItem(index+1, item.first, item.second)
            }
            item {
                Spacer(Modifier.height(20.dp))
            }
        }
    }
}

/**
 * Shows one FAQ entry as a header row (two-digit number, question, dashed filler line, arrow
 * badge), with the answer below it only while the row is expanded.
 */
@Composable
fun FaqItem( index:Int, question: String, answer: String) {
    // Held with remember, so every row starts collapsed and expands independently of the others.
    var expanded by remember { mutableStateOf(false) }
    // Modifier order matters. The clip comes before the background, so the background takes the
    // rounded shape. The click comes after the clip, so the ripple stays inside the corners. The
    // padding comes after the click, so the padded area still reacts to taps. animateContentSize
    // comes last, so the height change is animated.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Colors.blue)
            .clickable { expanded = !expanded }
            .padding(4.dp)
            .animateContentSize()
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ){
                // Pads to at least two digits: 3 becomes "03", 12 stays "12", and 100 prints as
                // "100".
                Text("%02d".format(index), style = AppTypography.h1.copy(
                    fontWeight = FontWeight.Light,
                    fontStyle = FontStyle.Italic
                ))
                // Caps the question width at the screen width minus 150dp. A 400dp screen gives
                // 250dp, which leaves room for the number, the dashed line and the badge.
                Text(question, style = AppTypography.h1, modifier = Modifier.widthIn(max = LocalConfiguration.current.screenWidthDp.dp - 150.dp))
            }
            // The weight gives the line whatever width is left, but never less than 10dp. It is
            // drawn along the canvas's top edge as 10dp dashes with 5dp gaps.
            Canvas(
                modifier = Modifier
                    .weight(1f)
                    .widthIn(min = 10.dp)
                    .height(1.dp)
            ) {
                drawLine(
                    color = Colors.textBlack,
                    start = Offset(0f, 0f),
                    end = Offset(size.width, 0f),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(10.dp.toPx(), 5.dp.toPx()), 0f)
                )
            }
            // The badge has its own click handler, which takes the tap itself, so a tap on it
            // flips expanded once rather than twice.
            Box(
                modifier = Modifier
                    .border(1.dp, Color.Black, RoundedCornerShape(50.dp))
                    .padding(horizontal = 5.dp)
                    .clickable { expanded = !expanded }, // Click to toggle expand/collapse
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = "Expand/Collapse",
                    modifier = Modifier.size(20.dp)
                )
            }
        }

        if (expanded) {
            Spacer(Modifier.height(8.dp))
            // This is a quick pre-check. A text that passes it but has no full match still ends up
            // appended whole as plain text by the tail step.
            if (answer.contains("[") && answer.contains("](")) {
                // The URI handler is read here during composition, because the onClick lambda
                // below is not composable and cannot read composition locals.
                val uriHandler = LocalUriHandler.current
                val annotatedString = buildAnnotatedString {
                    // The non-greedy groups capture the link text and the URL. In "See [help](u)
                    // now" the match covers "[help](u)", with group 1 "help" and group 2 "u".
                    val regex = "\\[(.*?)\\]\\((.*?)\\)".toRegex()
                    var lastIndex = 0

                    // Loop through all matches of the Markdown-style links
                    regex.findAll(answer).forEach { matchResult ->
                        val linkText = matchResult.groupValues[1]
                        val linkUrl = matchResult.groupValues[2]
                        val start = matchResult.range.first
                        // range.last is inclusive, so adding 1 gives the exclusive end. For the
                        // example above the match spans 4..12, so end is 13.
                        val end = matchResult.range.last + 1

                        // Append text before the link
                        if (start > lastIndex) {
                            append(answer.substring(lastIndex, start))
                        }

                        // Append clickable link
                        pushStringAnnotation(tag = "URL", annotation = linkUrl)
                        pushStyle(
                            SpanStyle(
                                color = Color.Black,
                                textDecoration = TextDecoration.Underline
                            )
                        )
                        append(linkText)
                        // The annotation was pushed before the style, so these two pops close them
                        // in reverse order and both cover exactly the link text.
                        pop()
                        pop()

                        // Skipping past the whole match keeps the bracket-and-parenthesis syntax
                        // out of the shown text.
                        lastIndex = end
                    }

                    // Append remaining text after the last link
                    if (lastIndex < answer.length) {
                        // In the example this appends " now" (substring(13) of the 17-character
                        // text), after "See " and the linked "help". On a tap, only characters
                        // inside a link span carry a URL annotation, so taps elsewhere do nothing.
                        append(answer.substring(lastIndex))
                    }
                }

                // Make the text clickable
                ClickableText(
                    text = annotatedString,
                    style = AppTypography.b1,
                    onClick = { offset ->
                        annotatedString.getStringAnnotations(tag = "URL", start = offset, end = offset)
                            .firstOrNull()?.let { annotation ->
                                uriHandler.openUri(annotation.item)
                            }
                    }
                )
            } else {
                // Answers with no link markers are shown as they are.
                Text(answer, style = AppTypography.b1)
            }
        }
    }
}
