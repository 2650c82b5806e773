package ua.obvolor.table.component

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Sort
import androidx.compose.material.icons.outlined.FilterAlt as OutlinedFilterAlt
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.FilterAlt
import androidx.compose.material3.Surface
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.CoroutineScope
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState
import sh.calvin.reorderable.rememberReorderableLazyListState
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.component.header.computeReorderMove
import ua.obvolor.table.config.TableDimensions
import ua.obvolor.table.state.ColumnWidthAction
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.StringProvider

/**
 * Renders the table header row with an optional leading column.
 *
 * Supports reordering of columns via drag-and-drop and resizing of resizable columns by
 * dragging their separators.
 *
 * Column reordering applies to visible columns only, while the state maintains the complete
 * column order including hidden columns.
 *
 * @param T The type of data items in the table
 * @param C The type of column identifier
 * @param columns List of all column specifications
 * @param state Current table state
 * @param tableWidth Total width of the table
 * @param headerColor Background color of the header
 * @param headerContentColor Text color of header labels
 * @param dimensions Table dimensions configuration
 * @param strings String provider for localized text
 * @param leadingColumnWidth Width of the leading column, or null if absent
 * @param icons Custom icons for the header
 */
@Suppress("ParamsComparedByRef", "CyclomaticComplexMethod")
@Composable
fun <T, C> TableHeader(
  columns: List<ColumnSpec<T, C, *>>,
  state: TableState<C>,
  tableWidth: Dp,
  headerColor: Color,
  headerContentColor: Color,
  dimensions: TableDimensions,
  strings: StringProvider,
  leadingColumnWidth: Dp? = null,
  icons: TableHeaderIcons =
    TableHeaderIcons(
      Icons.Rounded.ArrowUpward,
      Icons.Rounded.ArrowDownward,
      Icons.AutoMirrored.Outlined.Sort,
      Icons.Rounded.FilterAlt,
      Icons.Outlined.OutlinedFilterAlt,
    ),
) {
  // Remembered once so scroll and drag positions survive recomposition; the same instance drives
  // both the LazyRow and the reorder state below.
  val lazyListState = remember { LazyListState() }
  // One nullable key shared by every header item, so it can name at most one column at a time;
  // null names none.
  val filterColumn = remember { mutableStateOf<C?>(null) }

  // onMove is recreated whenever columns, state or leadingColumnWidth change so that
  // the visible-column index offset stays correct when the leading column is present.
  val onMove: suspend CoroutineScope.(LazyListItemInfo, LazyListItemInfo) -> Unit =
    remember(leadingColumnWidth, columns, state) {
      // Labelled so that return@onMove leaves only this move and keeps the column order as it was.
      onMove@{ item, moveTo ->
        // Adjust indices for the leading column offset.
        // If a leading column is present, it occupies index 0, shifting real columns by 1.
        val leadingOffset = if (leadingColumnWidth != null) 1 else 0
        // The reorderable list reports LazyRow item indices, which include the "leading" item when
        // it is present; subtracting the offset turns them into visible-column indices.
        val originalFromIndex = item.index - leadingOffset
        val originalToIndex = moveTo.index - leadingOffset

        val visibleColumns = columns.filter { it.visible }
        val visibleColumnKeys = visibleColumns.map { it.key }.toSet()

        // Get the full column order and filter to visible columns only
        val fullColumnOrder = state.columnOrder.toList()
        // A drag reported on the leading item yields -1 here and is ignored, as is any index
        // past the visible columns.
        val (fromIndexInFull, targetIndexInFull) =
          computeReorderMove(originalFromIndex, originalToIndex, fullColumnOrder, visibleColumnKeys.toList())
            ?: return@onMove

        // Indices passed are positions in the full order, including hidden columns, so hidden
        // columns keep their places relative to each other.
        state.moveColumn(fromIndexInFull, targetIndexInFull)
      }
    }
  // The reorder state shares lazyListState with the LazyRow so drag positions map to the rendered
  // items.
  val reorderState = rememberReorderableLazyListState(lazyListState, onMove = onMove)

  Surface(color = headerColor, contentColor = headerContentColor) {
    // The LazyRow and the separator Row both start at the top-left corner, so the separators lie
    // over the header cells; the Row is drawn later and sits on top.
    Box(contentAlignment = Alignment.TopStart) {
      // The header cannot be scrolled by touch; only code acting on lazyListState moves it.
      LazyRow(
        modifier = Modifier.width(tableWidth),
        state = lazyListState,
        userScrollEnabled = false,
      ) {
        // Leading column slot: rendered inside LazyRow so it scrolls with column headers
        if (leadingColumnWidth != null) {
          // A fixed key keeps the leading slot distinct from column keys used by items below.
          item(key = "leading") {
            // This item is leadingColumnWidth plus the divider thickness wide, the same sum the
            // separator grid reserves for it below.
            Row {
              Spacer(
                Modifier.width(leadingColumnWidth).height(dimensions.defaultRowHeight),
              )
              VerticalDivider(
                modifier = Modifier.height(dimensions.defaultRowHeight),
                thickness = dimensions.verticalDividerThickness,
              )
            }
          }
        }

        // Filter columns based on visibility, then get visible columns in the correct order
        val visibleColumns =
          state.columnOrder.mapNotNull { columnKey ->
            columns.firstOrNull { it.key == columnKey && it.visible }
          }

        // Column keys become LazyRow keys, so each column key must be unique among visible
        // columns.
        items(visibleColumns, key = { it.key as Any }) { columnSpec ->
          HeaderItem(
            columnSpec = columnSpec,
            reorderState = reorderState,
            headerColor = headerColor,
            headerContentColor = headerContentColor,
            state = state,
            dimensions = dimensions,
            tableScope = this@Box,
            icons = icons,
            strings = strings,
            filterColumn = filterColumn,
          )
        }
      }

      // Separator grid — must match the header layout exactly.
      Row(modifier = Modifier.width(tableWidth)) {
        // Read during composition because the drag callback below is not composable and cannot
        // read composition locals.
        val localDensity = LocalDensity.current

        // Built by the same rule as the header items, so the n-th separator follows the n-th
        // header cell.
        val visibleColumns =
          state.columnOrder.mapNotNull { columnKey ->
            columns.firstOrNull { it.key == columnKey && it.visible }
          }

        // Leading column separator: spacer matches leading column width + divider thickness
        if (leadingColumnWidth != null) {
          // Covers the leading item's spacer plus its VerticalDivider so the first column
          // separator starts where the first header cell does.
          Spacer(
            Modifier.width(leadingColumnWidth + dimensions.verticalDividerThickness)
              .height(dimensions.defaultRowHeight),
          )
        }

        visibleColumns.forEachIndexed { index, column ->
          val currentWidth = state.columnWidths[column.key] ?: column.width
            ?: dimensions.defaultColumnWidth
          // First cell only contributes its end padding; all subsequent cells contribute both
          // start and end padding to account for the VerticalDivider's rendering offset.
          val cellDividerPaddings = dimensions.verticalDividerPaddingHorizontal *
            (if (index > 0) 2 else 1)

          // Example: width 120dp with 4dp divider padding gives a 116dp spacer for the first
          // column and 112dp afterwards, since each later handle adds padding on both sides.
          Spacer(
            Modifier.width(currentWidth - cellDividerPaddings).height(dimensions.defaultRowHeight),
          )

          // Visual offset of the handle during a drag; reset when the visible column set changes
          // so a handle never keeps another column's offset.
          var offsetX by remember(visibleColumns) { mutableStateOf(0f) }

          // The handle is the divider thickness plus the padding on each side, e.g. 1dp with 4dp
          // padding gives a 9dp area that takes the drag.
          Spacer(
            Modifier.height(dimensions.defaultRowHeight)
              .offset { IntOffset(offsetX.roundToInt(), 0) }
              .then(
                if (column.resizable) {
                  // Only resizable columns get a draggable handle and the hand cursor.
                  Modifier.draggable(
                    state =
                      rememberDraggableState { delta ->
                        offsetX += delta

                        // Width change uses the drag delta in dp applied to currentWidth from this
                        // composition; the resize updates columnWidths, which recomposes with the
                        // new width.
                        val deltaDp = with(localDensity) { delta.toDp() }
                        // Width never shrinks below the column's minWidth, however far the
                        // separator is dragged left.
                        val newWidth = (currentWidth + deltaDp).coerceAtLeast(column.minWidth)

                        // Called on every drag delta with an absolute width, so each call replaces
                        // the stored width rather than adding to it.
                        state.resizeColumn(column.key, ColumnWidthAction.Set(newWidth))
                      },
                    orientation = Orientation.Horizontal,
                    onDragStopped = { velocity ->
                      offsetX = 0f
                    },
                  ).pointerHoverIcon(PointerIcon.Hand)
                } else {
                  // A non-resizable column still keeps the handle's space, so the separators after
                  // it keep their positions.
                  Modifier
                },
              )
              .padding(horizontal = dimensions.verticalDividerPaddingHorizontal)
              .width(dimensions.verticalDividerThickness),
          )
        }
      }
    }
  }
}

/**
 * One reorderable header item of [TableHeader] with a leading column: the column's header cell,
 * lifted while it is dragged.
 */
@Composable
private fun <C> LazyItemScope.HeaderItem(
  columnSpec: ColumnSpec<*, C, *>,
  reorderState: ReorderableLazyListState,
  headerColor: Color,
  headerContentColor: Color,
  state: TableState<C>,
  dimensions: TableDimensions,
  tableScope: BoxScope,
  icons: TableHeaderIcons,
  strings: StringProvider,
  filterColumn: MutableState<C?>,
) {
  // This key must equal the LazyRow item key, columnSpec.key as Any, or the reorder state cannot
  // match the dragged item to a rendered one.
  ReorderableItem(reorderState, key = columnSpec.key as Any) { isDragging ->
    TableHeaderItemContent(
      headerColor,
      headerContentColor,
      state,
      columnSpec,
      dimensions,
      tableScope,
      icons,
      strings,
      filterColumn,
    )(this, isDragging)
  }
}
