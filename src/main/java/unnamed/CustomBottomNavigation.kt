/*
 * Draws the app's bottom tab bar from a fixed list of labels and icons. The parent supplies the
 * selected index and gets the tapped index back; the bar keeps no state. The selected tab's icon
 * gets a rounded highlight, and the bar sits above the system navigation bar on a white
 * background.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.ui.theme.Colors

/**
 * List order fixes each tab's index, so reordering entries changes which index the parent
 * receives.
 */
private val tabs = listOf(
    "Home" to Icons.Filled.Home,
    "Courses" to Icons.AutoMirrored.Filled.List,
    "Schedule" to Icons.Filled.DateRange,
    "Settings" to Icons.Filled.Settings
)

// The main tabs: 0 Home, 1 Courses, 2 Schedule, 3 Settings.
@Composable
fun CustomBottomNavigation(selectedTab: Int, onTabSelected: (Int) -> Unit) {
    // The background comes before navigationBarsPadding, so the white fill also covers the padded
    // area behind the system bar.
    Column(modifier = Modifier.background(Color.White).navigationBarsPadding()) {
        HorizontalDivider(thickness = 1.25.dp, color = Color.Black)
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
            // Each column gets weight 1, giving every tab an equal share of the width.
            tabs.forEachIndexed { index, (label, icon) ->
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { onTabSelected(index) },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The background is applied before the padding, so the pill spans the 24dp
                    // icon plus 16dp on each side and 2dp above and below. An index outside 0..3
                    // highlights no tab.
                    Icon(
                        imageVector = icon,
                        contentDescription = label,
                        tint = Color.Black,
                        modifier = Modifier
                            .background(
                                if (index == selectedTab) Colors.activeButton else Color.Transparent,
                                RoundedCornerShape(50.dp)
                            )
                            .padding(horizontal = 16.dp, vertical = 2.dp)
                            .size(24.dp)
                    )
                    // The label uses the 11sp body style under the icon.
                    Text(text = label, style = AppTypography.b3)
                }
            }
        }
    }
}
