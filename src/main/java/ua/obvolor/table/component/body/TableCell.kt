package ua.obvolor.table.component.body

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ua.obvolor.table.config.TableCellStyle

/**
 * The row and column of the cell being edited.
 */
public data class EditCellContext(
    val rowIndex: Int,
    val column: Any,
)

/** Padding on each side of a body cell's content; the cell's width measure counts it too. */
internal val TableCellHorizontalPadding = 8.dp

/**
 * One body cell: the content box of [width] with its dividers, laid out like a header cell.
 *
 * @param rowHeight fixed height, or null to follow the row's height
 * @param selected draws the selected-cell border
 * @param isPinned pinned cells paint their background under the dividers too, so scrolled cells
 * never show through
 */
@Composable
internal fun TableCell(
    width: Dp,
    rowHeight: Dp?,
    dividerThickness: Dp,
    cellStyle: TableCellStyle,
    alignment: Alignment,
    selected: Boolean,
    modifier: Modifier,
    showLeftDivider: Boolean,
    leftDividerThickness: Dp,
    showRightDivider: Boolean,
    isPinned: Boolean,
    content: @Composable BoxScope.() -> Unit,
) {
    // An unspecified background adds no modifier, so the row's colour shows through the cell.
    val background = if (cellStyle.background.isSpecified) Modifier.background(cellStyle.background) else Modifier
    // Without a fixed height the cell fills the row's height. In dynamic rows that height comes
    // from the row's intrinsic measure.
    Row(
        modifier = modifier
            .then(if (rowHeight != null) Modifier.height(rowHeight) else Modifier.fillMaxHeight())
            .then(if (isPinned) background else Modifier),
    ) {
        // Dividers sit outside the content box, so a cell takes width plus the thickness of each
        // divider it draws.
        if (showLeftDivider) {
            VerticalDivider(modifier = Modifier.fillMaxHeight(), thickness = leftDividerThickness)
        }
        // The border is applied before the padding, so it follows the cell edge. The padding comes
        // out of width, so 100.dp leaves 84.dp for content.
        Box(
            modifier = Modifier
                .width(width)
                .fillMaxHeight()
                .then(background)
                .then(if (selected) Modifier.border(2.dp, MaterialTheme.colorScheme.primary) else Modifier)
                .padding(horizontal = TableCellHorizontalPadding),
            contentAlignment = alignment,
        ) {
            // An unspecified content colour keeps the colour inherited from the row's Surface.
            CompositionLocalProvider(
                LocalContentColor provides
                    if (cellStyle.contentColor.isSpecified) cellStyle.contentColor else LocalContentColor.current,
            ) {
                // A null text style keeps the inherited style instead of resetting it.
                ProvideTextStyle(cellStyle.textStyle ?: LocalTextStyle.current) {
                    content()
                }
            }
        }
        // The right divider uses dividerThickness, while the left divider uses its own thickness.
        // The two sides of the pinned boundary can therefore differ.
        if (showRightDivider) {
            VerticalDivider(modifier = Modifier.fillMaxHeight(), thickness = dividerThickness)
        }
    }
}
