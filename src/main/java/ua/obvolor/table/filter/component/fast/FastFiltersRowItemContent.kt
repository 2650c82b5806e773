/*
 * Draws a single column's cell in the fast filters row, picked by its position in the lazy list.
 * invoke finds the column's position among the visible columns and asks calculatePinnedColumnState
 * whether and how the column is pinned against the horizontal scroll. From that result it picks an
 * opaque or row-coloured background, a z-order and a translation block, then hands the column,
 * filter type, debounce and callbacks to FastFiltersRowCell.
 */
package ua.obvolor.table.filter.component.fast

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import kotlinx.collections.immutable.ImmutableList
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.component.header.PinnedColumnTranslationBlock
import ua.obvolor.table.config.TableSettings
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.state.calculatePinnedColumnState
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.StringProvider

/**
 * Renders one item of the fast filters row: the filter cell of a single column,
 * drawn on a surface that stays opaque and layered above the rest while the column is pinned.
 */
internal class FastFiltersRowItemContent<T : Any, C, E>(
    private val items: List<ColumnSpec<T, C, E>>,
    private val visibleColumns: ImmutableList<ColumnSpec<T, C, E>>,
    private val state: TableState<C>,
    private val settings: TableSettings,
    private val horizontalState: ScrollState,
    private val rowContainerColor: Color,
    private val widthResolver: (C) -> Dp,
    private val strings: StringProvider,
    private val onChange: (ColumnSpec<T, C, E>, TableFilterState<*>?) -> Unit,
    private val tableData: E,
) {
    /**
     * Called once per lazy row item; index addresses items, not visibleColumns, so the two
     * positions can differ.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val spec = items[index]
        // indexOf compares by equals and gives -1 when spec is not among the visible columns; this
        // position, not index, drives the pin calculation.
        val columnIndex = visibleColumns.indexOf(spec)
        
        val filterType = spec.filter
        // The debounce comes from the table state's own settings, not from the settings passed to
        // this class.
        val autoFilterDebounce = state.settings.autoFilterDebounce

        val pinnedColumnState = calculatePinnedColumnState(
            columnIndex = columnIndex,
            totalColumns = visibleColumns.size,
            pinnedColumnsCount = settings.pinnedColumnsCount,
            pinnedColumnsSide = settings.pinnedColumnsSide,
            horizontalState = horizontalState,
        )

        val backgroundColor =
            if (pinnedColumnState.isPinned) {
                // Color.Unspecified means no row colour was given, so the theme surface is used
                // instead.
                if (rowContainerColor != Color.Unspecified) {
                    // A pinned cell covers cells scrolling beneath it, so any translucency is
                    // dropped: a row colour at alpha 0.5 is drawn at alpha 1.0.
                    rowContainerColor.copy(alpha = 1.0f)
                } else {
                    MaterialTheme.colorScheme.surface
                }
            } else {
                rowContainerColor
            }

        // zIndex orders this cell against its siblings in the same parent, so a pinned cell can
        // draw above unpinned neighbours.
        val cellModifier =
            Modifier
                .zIndex(pinnedColumnState.zIndex)

        // The translation block is remembered per pinned state, so a new block is built only when
        // that state changes.
        Surface(
            modifier =
                cellModifier
                    .graphicsLayer(remember(pinnedColumnState) { PinnedColumnTranslationBlock(pinnedColumnState) }),
            color = backgroundColor,
            content = {
                FastFiltersRowCell(
                    widthResolver = widthResolver,
                    spec = spec,
                    pinnedState = pinnedColumnState,
                    state = state,
                    filterType = filterType,
                    autoFilterDebounce = autoFilterDebounce,
                    strings = strings,
                    onChange = onChange,
                    tableData = tableData,
                )
            },
        )
    }
}
