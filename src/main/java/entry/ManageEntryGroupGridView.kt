/*
 * Lays out a manage page section as a rounded white card, with a title over a four-column grid,
 * and supplies the icon-over-name entry for the grid's cells. The caller fills the grid through a
 * LazyGridScope block, and each IconEntry can report its on-screen coordinates through its
 * callback.
 */
package entry

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import modifiers.appClickable
import theme.CaptionTextStyle
import theme.CardShape
import theme.TextPrimary
import theme.TitleStyle

/** A titled white card of the manage page holding its entries four to a row. */
@Composable
fun ManageEntryGroupGridView(title: String, content: LazyGridScope.() -> Unit) {
    // Padding before clip and background leaves a 16 by 8dp margin outside the card; the padding
    // after them is the card's 16dp inner space.
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(CardShape).background(Color.White).padding(16.dp)
    ) {
        Text(title, style = TitleStyle)
        // The 600dp cap gives the lazy grid the bounded height it needs inside a Column, and with
        // its own scrolling off it lays out as a fixed block.
        LazyVerticalGrid(
            columns = GridCells.Fixed(4),
            modifier = Modifier.fillMaxWidth().heightIn(max = 600.dp).padding(top = 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            userScrollEnabled = false,
            content = content,
        )
    }
}

/** One entry of a manage group: its icon over its name; modifier reports where it sits. */
@Composable
fun IconEntry(icon: Int, title: String, onClick: () -> Unit, modifier: (LayoutCoordinates) -> Unit = {}) {
    // The position callback is placed ahead of the click handling and runs with the entry's
    // coordinates whenever its layout position changes; the default ignores them.
    Column(
        Modifier.onGloballyPositioned(modifier).appClickable(onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative; the title below names the entry.
        Image(painterResource(icon), contentDescription = null, modifier = Modifier.size(32.dp))
        Text(
            title,
            style = CaptionTextStyle.copy(color = TextPrimary),
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}
