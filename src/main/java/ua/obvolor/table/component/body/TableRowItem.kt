/*
 * Renders one table row inside a Surface whose colour, shape, border and elevation come from the
 * resolved row style, or else from the selection and striping defaults. A null item shows the
 * placeholder row instead of cells. For a real item, TableRowItem works out colours and height
 * bounds, then RenderTableRowItem lays out one TableCell per visible column. It reports the row's
 * height back to TableState and turns focus, click, select and context-menu gestures into
 * TableState calls. Editing is driven by the shared editingRow and editingColumn state, and the
 * two composition locals hand the edit content its cell identity and a FocusRequester.
 */
package ua.obvolor.table.component.body

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlin.comparisons.maxOf
import kotlinx.collections.immutable.ImmutableList
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.MeasureCellMinWidth
import ua.obvolor.table.TableCellScopeImpl
import ua.obvolor.table.TableItemScope
import ua.obvolor.table.config.RowHeightMode
import ua.obvolor.table.config.SelectionMode
import ua.obvolor.table.config.TableCellContext
import ua.obvolor.table.config.TableColors
import ua.obvolor.table.config.TableCustomization
import ua.obvolor.table.config.TableDimensions
import ua.obvolor.table.config.TableRowContext
import ua.obvolor.table.config.TableSettings
import ua.obvolor.table.interaction.tableRowInteractions
import ua.obvolor.table.state.calculatePinnedColumnState
import ua.obvolor.table.state.TableState

/**
 * CompositionLocal holding information about the currently edited cell.
 */
val LocalEditCellContext = compositionLocalOf<EditCellContext?> { null }

/**
 * CompositionLocal holding the FocusRequester for the current edit cell.
 */
val LocalEditCellFocusRequester = compositionLocalOf<FocusRequester?> { null }

/**
 * Composable that renders a single table row or placeholder.
 */
@Composable
public fun <T : Any, C, E> TableRowItem(
    rowScope: TableItemScope,
    item: T?,
    index: Int,
    visibleColumns: ImmutableList<ColumnSpec<T, C, E>>,
    state: TableState<C>,
    colors: TableColors,
    customization: TableCustomization<T, C>,
    tableData: E,
    rowEmbedded: (@Composable (index: Int, item: T) -> Unit)?,
    placeholderRow: (@Composable () -> Unit)?,
    onRowClick: ((T) -> Unit)?,
    onRowLongClick: ((T) -> Unit)?,
    onContextMenu: ((item: T, position: Offset) -> Unit)?,
    requestTableFocus: () -> Unit,
    horizontalState: ScrollState,
) {
    val dimensions = state.dimensions
    // Row selection compares against the single state.selectedIndex. Cell selection is checked
    // separately per column below.
    val isSelected = state.selectedIndex == index
    val isDynamicRowHeight = state.settings.rowHeightMode == RowHeightMode.Dynamic
    val settings = state.settings

    // Determine default row colors based on state
    val defaultRowBackgroundColor =
        when {
            // Selection is tested first, so a selected odd row shows the selected colour, not the
            // striped one. Striping applies to odd indices: index 0 uses rowContainerColor, index
            // 1 uses stripedRowContainerColor when stripedRows is on.
            isSelected -> colors.rowSelectedContainerColor
            state.settings.stripedRows &&
                index % 2 != 0 -> colors.stripedRowContainerColor
            else -> colors.rowContainerColor
        }

    // A style is resolved only for real items, so placeholder rows always use the default colours.
    // editing and pressed are passed as false here whatever the table state is.
    val rowStyle =
        if (item == null) {
            null
        } else {
            customization.resolveRowStyle(
                TableRowContext(
                    item = item,
                    rowIndex = index,
                    selected = isSelected,
                    striped = state.settings.stripedRows && index % 2 != 0,
                    editing = false,
                    pressed = false,
                ),
            )
        }

    // Color.Unspecified in the style counts as no override, the same as a null style. The content
    // colour then falls back to contentColorFor the chosen background, so text follows whichever
    // container colour won.
    val finalRowColor = rowStyle?.containerColor?.takeIf { it != Color.Unspecified } ?: defaultRowBackgroundColor
    val finalRowContentColor =
        rowStyle?.contentColor?.takeIf { it != Color.Unspecified }
            ?: contentColorFor(backgroundColor = finalRowColor)
    // A missing elevation or Dp.Unspecified gives no tonal elevation.
    val tonalElevation = rowStyle?.elevation?.takeIf { it != Dp.Unspecified } ?: 0.dp

    Surface(
        shape = rowStyle?.shape ?: RectangleShape,
        color = finalRowColor,
        contentColor = finalRowContentColor,
        tonalElevation = tonalElevation,
        border = rowStyle?.border,
    ) {
        // Calculate min/max row heights from column specs (only for dynamic height)
        val minRowHeight =
            if (isDynamicRowHeight) {
                // The largest declared minimum wins, so every column's minimum is met. For
                // example, 40dp and 56dp give 56dp, and no declarations give null.
                visibleColumns
                    .mapNotNull { it.minRowHeight }
                    .maxOrNull() // Take the maximum of all minRowHeights
            } else {
                null
            }
        val maxRowHeight =
            if (isDynamicRowHeight) {
                // The smallest declared maximum wins, so no column's maximum is exceeded. For
                // example, 120dp and 80dp give 80dp. If a maximum ends up below the chosen
                // minimum, heightIn receives both as they are.
                visibleColumns
                    .mapNotNull { it.maxRowHeight }
                    .minOrNull() // Take the minimum of all maxRowHeights
            } else {
                null
            }

        // Build row modifier with conditional height constraints
        val rowModifier =
            Modifier
                .width(state.tableWidth)
                .then(rowStyle?.modifier ?: Modifier)
                .then(
                    if (isDynamicRowHeight) {
                        // IntrinsicSize.Min sizes the row to its tallest cell's minimum intrinsic
                        // height, so all cells share one height. heightIn then clamps it, and an
                        // absent bound is passed as Dp.Unspecified, leaving that side open.
                        Modifier
                            .height(IntrinsicSize.Min)
                            .then(
                                if (minRowHeight != null || maxRowHeight != null) {
                                    Modifier.heightIn(min = minRowHeight ?: Dp.Unspecified, max = maxRowHeight ?: Dp.Unspecified)
                                } else {
                                    Modifier
                                },
                            )
                    } else {
                        Modifier
                    },
                )

        // If item is null, render placeholder row
        if (item == null) {
            // The placeholder does not use rowModifier. In fixed mode it takes rowHeight and the
            // table width, and in dynamic mode it sizes to whatever placeholderRow draws.
            Row(
                modifier =
                    if (isDynamicRowHeight) {
                        Modifier
                    } else {
                        Modifier
                            .height(dimensions.rowHeight)
                            .width(state.tableWidth)
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                placeholderRow?.invoke()
            }

            // Leaves only the Surface content lambda, so a null item never reaches the cells or
            // the embedded row.
            return@Surface
        }

        // The outer column stacks the cell row above the optional embedded content, so both sit
        // inside the same Surface and share its background.
        Column {
            Column(
                modifier =
                    Modifier.width(state.tableWidth),
            ) {
                RenderTableRowItem(
                    rowScope = rowScope,
                    rowModifier = rowModifier,
                    state = state,
                    index = index,
                    visibleColumns = visibleColumns,
                    dimensions = dimensions,
                    customization = customization,
                    item = item,
                    tableData = tableData,
                    isSelected = isSelected,
                    settings = settings,
                    horizontalState = horizontalState,
                    finalRowColor = finalRowColor,
                    isDynamicRowHeight = isDynamicRowHeight,
                    requestTableFocus = requestTableFocus,
                    onRowClick = onRowClick,
                    onRowLongClick = onRowLongClick,
                    onContextMenu = onContextMenu,
                )
            }

            // Embedded content is composed only for non-null items and receives the same index as
            // the row.
            rowEmbedded?.invoke(index, item)
        }
    } // Close Surface
}

/**
 * Lays out the cells of a non-null row. Each cell gets a width from state, a style, pinning
 * offsets, gesture handlers, and either normal or edit content depending on the editing state.
 */
@Composable
private fun <C, T : Any, E> RenderTableRowItem(
    rowScope: TableItemScope,
    rowModifier: Modifier,
    state: TableState<C>,
    index: Int,
    visibleColumns: ImmutableList<ColumnSpec<T, C, E>>,
    dimensions: TableDimensions,
    customization: TableCustomization<T, C>,
    item: T,
    tableData: E,
    isSelected: Boolean,
    settings: TableSettings,
    horizontalState: ScrollState,
    finalRowColor: Color,
    isDynamicRowHeight: Boolean,
    requestTableFocus: () -> Unit,
    onRowClick: ((T) -> Unit)?,
    onRowLongClick: ((T) -> Unit)?,
    onContextMenu: ((item: T, position: Offset) -> Unit)?,
) {
    // Each time the row is positioned, its height in pixels is reported under its index, so the
    // state tracks row heights by index.
    Row(
        modifier =
            rowModifier
                .onGloballyPositioned { pos ->
                    state.updateRowHeight(index, pos.size.height)
                },
    ) {
        // remember keys on both column key and row index, so the stored cell position is reset
        // when the same slot shows another row or column.
        visibleColumns.forEachIndexed { colIndex, spec ->
            val width = state.resolveColumnWidth(spec.key, spec)
            // Track cell position in root coordinates for context menu offset calculation
            var cellTopLeft by remember(spec.key, index) { mutableStateOf(Offset.Zero) }

            // Resolve cell styling
            val cellStyle =
                customization.resolveCellStyle(
                    TableCellContext(
                        row = TableRowContext(
                            item = item,
                            rowIndex = index,
                            selected = isSelected,
                            striped = state.settings.stripedRows && index % 2 != 0,
                            editing = false,
                            pressed = false,
                        ),
                        columnKey = spec.key,
                    ),
                )

            // Determine if this cell is selected (cell selection)
            val isCellSelected =
                state.selectedCell?.let { it.rowIndex == index && it.column == spec.key } ?: false

            // The pinned state is derived from the column's place among the visible columns, the
            // pinned count and side, and the horizontal scroll. Its zIndex and translationX are
            // applied to the cell below.
            val pinnedState =
                calculatePinnedColumnState(
                    columnIndex = colIndex,
                    totalColumns = visibleColumns.size,
                    pinnedColumnsCount = settings.pinnedColumnsCount,
                    pinnedColumnsSide = settings.pinnedColumnsSide,
                    horizontalState = horizontalState,
                )

            // If column is pinned and has Color.Unspecified background, use row's final background
            // This ensures pinned columns match the row's background (striped, selected, or default)
            val finalCellStyle =
                if (pinnedState.isPinned) {
                    // An explicit cell background is kept as is, and only an unspecified one is
                    // replaced by the row colour.
                    val backgroundToUse =
                        if (cellStyle.background != Color.Unspecified) {
                            cellStyle.background
                        } else {
                            // Use row's final background color (already computed with striped logic)
                            finalRowColor
                        }
                    cellStyle.copy(background = backgroundToUse)
                } else {
                    cellStyle
                }

            // Only the last left-pinned column gets the pinned divider thickness. That marks the
            // edge between pinned and scrolling columns.
            val dividerThickness =
                if (pinnedState.isLastLeftPinned) {
                    dimensions.pinnedColumnDividerThickness
                } else {
                    dimensions.dividerThickness
                }

            // After the trailing named arguments, TableCell receives these positional values in
            // order: whether this is the first right-pinned column, the pinned divider thickness,
            // and whether to draw a vertical divider. That divider flag is false just before the
            // right-pinned columns, and otherwise true when showVerticalDividers is on or at the
            // last left-pinned column. The final value is whether the cell is pinned.
            TableCell(
                width = width,
                rowHeight =
                    if (isDynamicRowHeight) {
                        null // No fixed height for dynamic rows
                    } else {
                        dimensions.rowHeight // For fixed height, use the specified height
                    },
                dividerThickness = dividerThickness,
                cellStyle = finalCellStyle,
                alignment = spec.alignment,
                selected = isCellSelected,
                modifier =
                    Modifier
                        .zIndex(pinnedState.zIndex)
                        .graphicsLayer {
                            // Translation is applied in the graphics layer, so the pinned offset
                            // moves the drawing without a new layout. zIndex keeps the shifted
                            // cell above the cells scrolling beneath it.
                            translationX = pinnedState.translationX
                        }.onGloballyPositioned { coords ->
                            cellTopLeft = coords.positionInRoot()
                        }.then(
                            // Interaction modifier for clicks, selection and context menu
                            @Suppress("LongParameterList")
                            Modifier.tableRowInteractions(
                                item = item,
                                onLongClick = onRowLongClick,
                                onFocus = {
                                    // Focus the cell unless another row's edit can't be completed
                                    val canProceed =
                                        !settings.editingEnabled ||
                                            state.editingRow == null ||
                                            state.editingRow == index ||
                                            state.tryCompleteEditing()

                                    if (canProceed) {
                                        // Because the checks short-circuit, tryCompleteEditing is
                                        // called only when editing is enabled and a different row
                                        // is being edited. If it returns false, nothing changes.
                                        // Otherwise the table takes focus first, then the cell and
                                        // the row become current.
                                        requestTableFocus()
                                        state.selectCell(index, spec.key)
                                        state.focusRow(index)
                                    }
                                },
                                useSelectAsPrimary = state.settings.selectionMode != SelectionMode.None,
                                onSelect = {
                                    state.toggleSelect(index)
                                },
                                onClick = { ctx ->
                                    // Check if we should start editing or call the normal click handler
                                    val canProceed =
                                        !settings.editingEnabled ||
                                            state.editingRow == null ||
                                            state.editingRow == index ||
                                            state.tryCompleteEditing()

                                    if (canProceed) {
                                        // Start editing if enabled and column is editable
                                        if (settings.editingEnabled && spec.editable) {
                                            // A null canStartEdit allows editing. When it returns
                                            // false, the click falls through to onRowClick, as it
                                            // does for non-editable columns.
                                            val canEdit = spec.canStartEdit?.invoke(item, index) ?: true
                                            if (canEdit) {
                                                // Starting an edit replaces onRowClick for this
                                                // click, so the row click callback is not called.
                                                state.startEditing(item, index, spec.key)
                                            } else {
                                                // Call parent callback if editing not allowed
                                                onRowClick?.invoke(ctx)
                                            }
                                        } else {
                                            onRowClick?.invoke(ctx)
                                        }
                                    }
                                },
                                onContextMenu =
                                    onContextMenu?.let { externalHandler ->
                                        { ctx, localPosition ->
                                            // Calculate absolute position by adding cell position to local click position
                                            val absolutePosition = cellTopLeft + localPosition
                                            // cellTopLeft is in root coordinates, so the handler
                                            // gets a root-relative point. For example, a cell at
                                            // (200, 480) clicked at local (12, 8) gives (212,
                                            // 488).
                                            externalHandler(ctx, absolutePosition)
                                        }
                                    },
                            ),
                        ),
                pinnedState.isFirstRightPinned,
                dimensions.pinnedColumnDividerThickness,
                !pinnedState.isLastBeforeRightPinned &&
                    (state.settings.showVerticalDividers || pinnedState.isLastLeftPinned),
                pinnedState.isPinned,
            ) {
                // Check if this is the row being edited
                val isRowEditing = state.editingRow == index
                // Every editable column with an editCell shows edit content while its row is
                // edited. Only the cell matching editingColumn is given focus by the effect below.
                val shouldShowEditUI = isRowEditing && spec.editable && spec.editCell != null

                // The zero-size Box lets the measuring copy take part in composition without
                // taking space in the cell.
                if (spec.resizable || spec.autoWidth) {
                    // Render hidden MeasureCellMinWidth to dynamically adjust cell width
                    Box(Modifier.size(0.dp)) {
                        // The measure key pairs column key and row index. The reported width is
                        // never below spec.minWidth: a 48dp measurement with a 64dp minimum
                        // reports 64dp, tagged with this row's id.
                        MeasureCellMinWidth(
                            item = item,
                            tableData = tableData,
                            measureKey = Pair(spec.key, index),
                            // Measured inside the cell's padding, as TableCell draws it; the copy is kept
                            // out of the semantics, or the cell would read its text twice.
                            content = { _, cellItem, data ->
                                Box(Modifier.clearAndSetSemantics {}.padding(horizontal = TableCellHorizontalPadding)) {
                                    spec.cell(this@MeasureCellMinWidth, this, cellItem, data)
                                }
                            },
                            onMeasured = { measuredMinWidth ->
                                val adjusted = maxOf(measuredMinWidth, spec.minWidth)
                                state.updateMaxContentWidth(spec.key, adjusted, id = "Row[$index]")
                            },
                        )
                    }
                }

                // The FocusRequester is remembered for as long as this cell stays in edit mode,
                // and the composition local below passes it to the edit content.
                if (shouldShowEditUI) {
                    // Create a FocusRequester for this edit cell
                    val focusRequester = remember { FocusRequester() }

                    // Request focus when edit cell starts and clear focus when it ends
                    LaunchedEffect(state.editingColumn, state.editingRow) {
                        // The effect restarts whenever the edited row or column changes. The cell
                        // requests focus only while it is the exact edited cell, and otherwise
                        // frees focus.
                        if (
                            spec.editCell != null &&
                            spec.editable &&
                            state.editingColumn == spec.key &&
                            state.editingRow == index
                        ) {
                            focusRequester.requestFocus()
                        } else {
                            focusRequester.freeFocus()
                        }
                    }

                    // Show custom edit UI with the edit cell context and focus requester
                    CompositionLocalProvider(
                        LocalEditCellContext provides EditCellContext(rowIndex = index, column = spec.key as Any),
                        LocalEditCellFocusRequester provides focusRequester,
                    ) {
                        // The edit content receives a completion callback that finishes the
                        // current cell edit with the visible columns, in display order.
                        spec.editCell?.invoke(
                            this,
                            item,
                            tableData,
                            {
                                // onComplete
                                state.completeCurrentCellEdit(visibleColumns)
                            },
                        )
                    }
                } else {
                    // Show normal cell content
                    val cellScope = remember(rowScope) { TableCellScopeImpl(rowScope) }
                    // The cell scope is remembered per rowScope and is rebuilt only when a
                    // different row scope arrives.
                    spec.cell(
                        cellScope,
                        this,
                        item,
                        tableData,
                    )
                }
            }
        } // Close visibleColumns.forEachIndexed
    } // Close Row
}
