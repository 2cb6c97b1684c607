/*
 * Runs the app headless and reports what it ends up showing. The single test builds MainActivity,
 * advances the paused main looper, draws the decor view into a bitmap and saves it as a PNG. It
 * then walks the view tree, reading Compose semantics where a Compose root appears and TextView
 * text elsewhere.
 */
package com.renvebex.folderly

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.platform.ViewRootForTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import java.io.File
import java.time.Duration

/**
 * The README's start command: launches MainActivity under Robolectric, lets it settle, writes a PNG of the
 * screen (system property "screenshot", default target/screen.png) and prints the texts shown.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Ten idles of 500 ms move the looper's clock 5 s in all, running the delayed posts and
        // animation frames due by then.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
        val root = activity.window.decorView
        // createBitmap throws on a zero size, so a view that was never laid out still gives a 1 by
        // 1 image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot")?.takeIf { it.isNotBlank() && it != "null" } ?: "target/screen.png")
        // absoluteFile gives a bare name such as screen.png a parent directory, where parentFile
        // alone would be null.
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        println("Texts shown:")
        texts(root).forEach { println("  $it") }
    }

    /**
     * The Compose root is also a ViewGroup, so its case must come before the ViewGroup one, or its
     * semantics would never be read.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewRootForTest -> nodes(view.semanticsOwner.unmergedRootSemanticsNode)
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Pre-order walk of the unmerged tree: first a node's own texts, then those of its children.
     */
    private fun nodes(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { nodes(it) }
}
