/*
 * Works out how a group header looks for one column and group value, then draws it at a fixed size
 * inside the column's menu box. Colours and text style come from the customization first and the
 * table defaults second. The content is the column's group header slot, given the group value, or
 * otherwise its ordinary cell, given the row item.
 */
package ua.obvolor.table.component.body

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.DefaultTableCellScope
import ua.obvolor.table.component.header.ColumnHeaderDropdownMenuBox
import ua.obvolor.table.config.TableColors
import ua.obvolor.table.config.TableCustomization
import ua.obvolor.table.config.TableGroupContext
import ua.obvolor.table.state.TableState
import ua.obvolor.table.state.currentTableState

/**
 * Renders a group header cell for a column.
 *
 * Uses the column's `groupHeader` slot if defined, otherwise falls back to the column's `cell`.
 *
 * Wrapped in [ColumnHeaderDropdownMenuBox] to provide column menu access.
 */
@Composable
internal fun <T, C, E> GroupHeaderCell(
    value: Any?,
    item: T,
    tableData: E,
    spec: ColumnSpec<T, C, E>,
    width: Dp,
    height: Dp,
    colors: TableColors,
    customization: TableCustomization<T, C>,
) {
    // The table state comes from the composition and is cast to the same column type C as spec, so
    // the menu box gets matching types.
    @Suppress("UNCHECKED_CAST")
    val state = currentTableState() as TableState<C>
    // The style is looked up by column key and group value, so each group can be styled on its
    // own.
    val groupStyle = customization.resolveGroupStyle(TableGroupContext(spec.key, value))
    // Color.Unspecified means no background was set, so the table's group container colour is used
    // instead.
    val resolvedBg = groupStyle.background.takeIf { it != Color.Unspecified }
        ?: colors.groupContainerColor
    // With no content colour set, contentColorFor picks one to match the resolved background.
    val resolvedFg = groupStyle.contentColor.takeIf { it != Color.Unspecified }
        ?: contentColorFor(resolvedBg)
    Surface(color = resolvedBg, contentColor = resolvedFg) {
        // A null text style keeps the style already in effect.
        ProvideTextStyle(groupStyle.textStyle ?: LocalTextStyle.current) {
            ColumnHeaderDropdownMenuBox(
                columnSpec = spec,
                state = state,
            ) {
                // The fixed width and height keep the header in line with its column, and the
                // table settings choose where the content sits.
                Box(
                    modifier = Modifier.width(width).height(height),
                    contentAlignment = state.settings.groupContentAlignment,
                ) {
                    val groupHeader = spec.groupHeader
                    if (groupHeader != null) {
                        groupHeader(this, value)
                    } else {
                        // Here the column's cell gets the row item and table data, not the group
                        // value.
                        spec.cell.invoke(DefaultTableCellScope, this, item, tableData)
                    }
                }
            }
        }
    }
}
