package ua.obvolor.table.config

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

/**
 * Overrides for one row. [Color.Unspecified], [Dp.Unspecified] and null leave the table's default.
 *
 * @param containerColor background of the row
 * @param contentColor content colour of the row
 * @param elevation tonal elevation of the row
 * @param shape shape of the row
 * @param border border of the row
 * @param modifier modifier added to the row
 */
@Immutable
public data class TableRowStyle(
    val containerColor: Color = Color.Unspecified,
    val contentColor: Color = Color.Unspecified,
    val elevation: Dp = Dp.Unspecified,
    val shape: Shape? = null,
    val border: BorderStroke? = null,
    val modifier: Modifier = Modifier,
)

/**
 * Overrides for one cell or group header. [Color.Unspecified] and null leave the table's default.
 *
 * @param background background of the cell
 * @param contentColor content colour of the cell
 * @param textStyle text style of the cell
 */
@Immutable
public data class TableCellStyle(
    val background: Color = Color.Unspecified,
    val contentColor: Color = Color.Unspecified,
    val textStyle: TextStyle? = null,
)
