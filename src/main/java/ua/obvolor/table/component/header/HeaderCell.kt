/*
 * Draws one table header cell: a box of the given width holding the column's header, with optional
 * vertical dividers on either side. HeaderCell builds a TableHeaderCellInfo from the current sort,
 * filter and row-reorder lock. That info is used by the measuring content and, through
 * LocalTableHeaderCellInfo, by the column's own header composable. For resizable or auto-width
 * columns, the header's natural width is measured and stored in the table state. HeaderContent
 * lays out the title, sort button and filter button, and shows FilterPanel while the caller
 * reports the filter open; filter edits go back through state.setFilter.
 */
package ua.obvolor.table.component.header

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.MeasureCellMinWidth
import ua.obvolor.table.component.LocalTableHeaderCellInfo
import ua.obvolor.table.component.LocalTableHeaderIcons
import ua.obvolor.table.component.TableHeaderCellInfo
import ua.obvolor.table.config.isInteractionLockByRowReorderEnabled
import ua.obvolor.table.data.SortOrder
import ua.obvolor.table.filter.component.main.FilterPanel
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.filter.data.isActive
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.StringProvider

@Composable
internal fun <T : Any, C, E> HeaderCell(
    spec: ColumnSpec<T, C, E>,
    state: TableState<C>,
    tableData: E,
    strings: StringProvider,
    width: Dp,
    dividerThickness: Dp,
    isFilterOpen: Boolean,
    onOpenFilter: () -> Unit,
    onDismissFilter: () -> Unit,
    onToggleSort: () -> Unit,
    showLeftDivider: Boolean = false,
    leftDividerThickness: Dp = dividerThickness,
    showRightDivider: Boolean = true,
) {
    // While the row-reorder lock is on, sorting is turned off in both the cell info and the sort
    // button, so neither a click on the title nor one on the icon can sort.
    val interactionLocked = state.settings.isInteractionLockByRowReorderEnabled()
    // The order is taken only when the table is sorted by this column; sorting by any other column
    // leaves this one null, so it shows as unsorted.
    val currentOrder: SortOrder? = state.sort?.takeIf { it.column == spec.key }?.order
    // Comparing with true treats a column that has no filter state as not filtered.
    val filterActive = state.filters[spec.key]?.isActive == true
    // The icon lambdas run only when composed, so LocalTableHeaderIcons is read where the icon is
    // placed, not here.
    val headerCellInfo = TableHeaderCellInfo(
        columnId = spec.key,
        sortable = spec.sortable && !interactionLocked,
        sortOrder = currentOrder,
        filterable = spec.filter != null,
        isFiltered = filterActive,
        onSortToggle = onToggleSort,
        sortIcon = {
            SortButton(
                sortable = spec.sortable && !interactionLocked,
                currentOrder = currentOrder,
                icons = LocalTableHeaderIcons.current,
                onClick = onToggleSort,
                hideWhenNotSorted = !spec.headerClickToSort,
            )
        },
        filterIcon = {
            FilterButton(
                hasFilter = spec.filter != null,
                isActive = filterActive,
                icons = LocalTableHeaderIcons.current,
                expanded = isFilterOpen,
                onClick = onOpenFilter,
                onDismiss = onDismissFilter,
            )
        },
    )
    when {
        // Only columns whose width can follow their content report a measured header width.
        spec.resizable || spec.autoWidth -> {
            val title = spec.title?.invoke()
            // The key joins the column key, a fixed tag and the title, so it differs when the
            // title text changes.
            MeasureCellMinWidth(
                item = Unit,
                tableData = tableData,
                measureKey = Triple(spec.key, "header", title),
                content = { _, _, _ ->
                    HeaderMeasureContent(spec, headerCellInfo)
                },
                onMeasured = { width ->
                    val adjusted = maxOf(width, spec.minWidth)
                    state.updateMaxContentWidth(spec.key, adjusted, "Header")
                },
            )
        }
    }

    Row(verticalAlignment = Alignment.Top) {
        // The left divider is off by default and the right one on, so a row of cells shows one
        // divider between neighbours unless the caller adds a leading one.
        if (showLeftDivider) {
            VerticalDivider(
                modifier = Modifier.fillMaxHeight(),
                thickness = leftDividerThickness
            )
        }
        // The box uses the width passed in by the caller, not the measured width, so the header
        // fits the column as laid out.
        Box(
            modifier = Modifier
                .width(width)
                .fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            HeaderContent(
                spec = spec,
                headerCellInfo = headerCellInfo,
                isFilterOpen = isFilterOpen,
                state = state,
                tableData = tableData,
                onDismissFilter = onDismissFilter,
                strings = strings,
            )
        }
        if (showRightDivider) {
            VerticalDivider(
                modifier = Modifier.fillMaxHeight(),
                thickness = dividerThickness
            )
        }
    }
}

@Composable
private fun DefaultFilterIcon(headerCellInfo: TableHeaderCellInfo<*>) {
    // The 6.dp end padding keeps the filter button clear of the cell's right edge or divider.
    Box(
        modifier = Modifier.padding(end = 6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        headerCellInfo.filterIcon()
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun TruncationTooltipBox(
    title: String?,
    content: @Composable () -> Unit,
) {
    // Without a title there is nothing to compare against, so no measuring or tooltip takes place.
    if (title == null) {
        content()
        return
    }

    val textMeasurer = rememberTextMeasurer()
    val textStyle = LocalTextStyle.current
    // This holds 0 until the first onSizeChanged callback, so the first composition never shows a
    // tooltip and the check runs again once the real width arrives.
    var availableWidth by remember { mutableIntStateOf(0) }
    val fullWidth = textMeasurer.measure(title, textStyle, maxLines = 1).size.width
    // Tooltip only once the width is known and the single-line title does not fit
    val needsTooltip = availableWidth in 1..<fullWidth

    val tooltipState = rememberTooltipState()
    val positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider()
    // Both branches wrap the content in the same size-tracking box, so availableWidth keeps
    // updating after the tooltip is switched on or off.
    if (needsTooltip) {
        TooltipBox(
            positionProvider = positionProvider,
            tooltip = {
                PlainTooltip {
                    Text(title)
                }
            },
            state = tooltipState,
            focusable = false,
            enableUserInput = true,
        ) {
            Box(
                modifier = Modifier.onSizeChanged { availableWidth = it.width },
                contentAlignment = Alignment.TopStart,
            ) {
                content()
            }
        }
    } else {
        Box(
            modifier = Modifier.onSizeChanged { availableWidth = it.width },
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}

@Composable
private fun <C, E> HeaderContent(
    spec: ColumnSpec<*, C, E>,
    headerCellInfo: TableHeaderCellInfo<*>,
    isFilterOpen: Boolean,
    state: TableState<C>,
    tableData: E,
    onDismissFilter: () -> Unit,
    strings: StringProvider,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // With decorations, the weight lets the title area take the space left after the filter
        // button, which stays at the end of the row.
        val contentModifier =
            if (spec.headerDecorations) Modifier
                .weight(1f)
                .padding(horizontal = 8.dp)
            else Modifier
        // A title click sorts like the sort button, so it is off while the row reorder lock makes
        // the column unsortable, and for a column that opts out with headerClickToSort.
        val titleClickModifier =
            if (headerCellInfo.sortable && spec.headerClickToSort) Modifier.clickable(onClick = headerCellInfo.onSortToggle)
            else Modifier
        Row(
            modifier = contentModifier,
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The column's header composable can read the sort and filter status of this cell from
            // this local.
            CompositionLocalProvider(
                LocalTableHeaderCellInfo provides headerCellInfo,
            ) {
                val title = spec.title?.invoke()
                TruncationTooltipBox(title = title) {
                    Row(modifier = titleClickModifier, verticalAlignment = Alignment.CenterVertically) {
                        // The tooltip shows spec.title, while the visible content comes from
                        // spec.header, so the two can differ.
                        spec.header(tableData)
                        if (spec.headerDecorations) headerCellInfo.sortIcon()
                    }
                }
            }
        }
        if(spec.headerDecorations) {
            // The filter button and its panel share this box, so the panel is placed relative to
            // the button.
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.TopStart,
            ) {
                DefaultFilterIcon(headerCellInfo)
                if (isFilterOpen) {
                    FilterPanel(
                        filter = spec.filter as? TableFilterType<Any?>,
                        state = state.filters[spec.key] as? TableFilterState<Any?>,
                        tableData = tableData,
                        visible = true,
                        onHide = onDismissFilter,
                        strings = strings,
                        autoApply = state.settings.autoApplyFilters,
                        autoApplyDebounce = state.settings.autoFilterDebounce,
                        onChange = remember(spec, state) { { st -> state.setFilter(spec.key, st) } },
                    )
                }
            }
        }
    }
}

/**
 * Mirrors HeaderContent for width measurement. It uses plain title text instead of spec.header and
 * has no weight, so the measured width is the title plus padding and icons. With a null title only
 * the decorations, if any, are measured.
 */
@Composable
private fun HeaderMeasureContent(
    spec: ColumnSpec<*, *, *>,
    headerCellInfo: TableHeaderCellInfo<*>,
) {
    val measureModifier =
        if (spec.headerDecorations) {
            Modifier.padding(horizontal = 8.dp)
        } else {
            Modifier
        }
    Row(
        modifier = measureModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        spec.title?.invoke()?.let { Text(it) }
        if (spec.headerDecorations) {
            headerCellInfo.sortIcon()
            DefaultFilterIcon(headerCellInfo)
        }
    }
}
