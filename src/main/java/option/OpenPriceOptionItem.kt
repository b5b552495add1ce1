package option

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.project_common.utils.PriceFormatter
import theme.BackgroundTertiary
import theme.TagShape
import theme.TagTextStyle

/** One chosen option of a dish as a grey tag: its name, and its price when it costs extra. */
@Composable
fun OpenPriceOptionItem(name: String, price: Long) {
    Text(
        if (price > 0) "$name +${PriceFormatter.formatPrice(price)}" else name,
        style = TagTextStyle,
        modifier = Modifier.background(BackgroundTertiary, TagShape).padding(horizontal = 8.dp, vertical = 4.dp),
    )
}
