/*
 * Holds the app's shared text styles as fixed TextStyle values. Sizes are in sp, so they follow
 * the user's font-size setting. Only display2 and r1 set a line height; the others use the
 * default.
 */
package unnamed

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// No font is bundled, so every style uses the default family.
object AppTypography {
    // Display: screen and page titles
    val dp1 = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Bold)
    val dp2 = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold)
    val dp31 = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold)
    val dp4 = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Normal)
    /**
     * The 14sp line height over 12sp text keeps wrapped lines tight.
     */
    val display2 = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, lineHeight = 14.sp)
    val fs1 = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)

    // Headings
    val h1 = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    val h1_1 = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
    val h2 = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium)

    // Body
    val b1 = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal)
    val b2 = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal)
    val b3 = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Normal)
    val b6 = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Normal)
    /**
     * The 18sp line height gives wrapped 13sp text extra spacing between lines.
     */
    val r1 = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Normal, lineHeight = 18.sp)
}
