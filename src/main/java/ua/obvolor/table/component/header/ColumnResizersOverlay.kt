package ua.obvolor.table.component.header

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.gestures.detectTapGestures
import kotlinx.collections.immutable.ImmutableList
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.config.TableDimensions
import ua.obvolor.table.state.currentTableState

/*
 * Draggable and double-clickable resize handles overlay for table header columns.
 */
private const val OVERLAY_THICKNESS_DP = 6

/**
 * Overlay that provides draggable resize handles and double-click handling on column borders.
 *
 * @param visibleColumns A list of currently visible columns.
 * @param widthResolver A function that resolves the width for a given column ID.
 * @param dimensions The current table dimensions configuration.
 * @param onResize A callback invoked when a column is resized, providing the column ID and new width.
 * @param onResizeStart A callback invoked when a resize drag starts.
 * @param onResizeEnd A callback invoked when a resize drag stops.
 * @param onDoubleClick A callback invoked when a column's resize handle is double-clicked, providing the column ID.
 */
@Composable
internal fun <T, C, E> ColumnResizersOverlay(
  visibleColumns: ImmutableList<ColumnSpec<T, C, E>>,
  widthResolver: (C) -> Dp,
  dimensions: TableDimensions,
  onResize: (C, Dp) -> Unit,
  onResizeStart: () -> Unit = {},
  onResizeEnd: () -> Unit = {},
  onDoubleClick: (C) -> Unit = {},
  ) {
  // The state is used here only for its width.
  val state = currentTableState()
  // The Box is fixed to the full table width, so handles are absolutely offset from the table's
  // left edge.
  Box(modifier = Modifier.width(state.tableWidth)) {
    val density = LocalDensity.current
    // Resizers are placed exactly at the right border of each resizable column.
    // Positioning logic:
    // - For all but last column: offset by only part of the handle width so resizer stays visibly over the divider.
    // - For the last column: shift further left so the whole handle stays within the table width.
    var cumulativeX = 0.dp
    visibleColumns.forEachIndexed { index, col ->
      val colWidth = widthResolver(col.key)
      // The column width is added before the handle is placed, so xOffset sits at this column's
      // right edge. The divider is added only after the handle.
      cumulativeX += colWidth
      if (col.resizable) {
        // The key is col.key, so drag state follows the column, not its slot, when columns are
        // reordered or hidden. A null value means no drag is in progress.
        var startWidth by remember(col.key) { mutableStateOf<Dp?>(null) }
        var accumulatedPx by remember(col.key) { mutableStateOf(0f) }
        // Show a subtle handle line only when hovered for better clarity and minimal chrome
        val interactionSource = remember(col.key) { MutableInteractionSource() }
        val isHovered by interactionSource.collectIsHoveredAsState()
        // For the last column, apply a larger left shift so the resizer ends at the final pixel.
        val isLast = index == visibleColumns.size - 1
        // The overlay is OVERLAY_THICKNESS_DP plus the divider wide. Shifting the last column's
        // handle left by the full thickness keeps it inside the table width so it is not clipped.
        val shiftRight = if (isLast) OVERLAY_THICKNESS_DP else 3
        val xOffset = (cumulativeX - shiftRight.dp)
        val draggableState = rememberDraggableState { delta ->
          accumulatedPx += delta
          // Width is computed from the drag-start width plus the total drag distance, not by
          // adding each delta to the current width. The clamp to minWidth therefore loses no
          // movement: dragging back past the minimum and out again tracks the pointer exactly.
          val base = startWidth ?: colWidth
          // Drag deltas arrive in pixels. At density 2, 40 px accumulated becomes 20.dp.
          val deltaDp = with(density) { accumulatedPx.toDp() }
          val newWidth = (base + deltaDp).coerceAtLeast(col.minWidth)
          onResize(col.key, newWidth)
        }
        // Make the overlay a bit wider for comfortable grabbing; keep it flush with the border
        val overlayWidth = (dimensions.dividerThickness + OVERLAY_THICKNESS_DP.dp)
        // The handle is transparent until hovered but still takes drag and click input over its
        // full area.
        val lineColor = if (isHovered) MaterialTheme.colorScheme.outline.copy(alpha = 0.9f) else Color.Transparent
        Box(
          modifier = Modifier
            .fillMaxHeight()
            .offset(x = xOffset, y = 0.dp)
            .hoverable(interactionSource)
            .pointerInput(col.key) {
              // A raw tap detector and combinedClickable both report double-clicks, so one
              // double-click may call onDoubleClick twice. Handlers should therefore give the same
              // result when run twice.
              detectTapGestures(
                onDoubleTap = { onDoubleClick(col.key) },
              )
            }
            .combinedClickable(
              onDoubleClick = { onDoubleClick(col.key) },
              onClick = {},
            )
            .draggable(
              state = draggableState,
              orientation = Orientation.Horizontal,
              onDragStarted = {
                startWidth = widthResolver(col.key)
                accumulatedPx = 0f
                onResizeStart()
              },
              onDragStopped = {
                startWidth = null
                accumulatedPx = 0f
                onResizeEnd()
              },
            )
            .pointerHoverIcon(PointerIcon.Hand)
            .width(overlayWidth)
            .background(lineColor),
        )
      }
      // advance by column width plus the divider thickness used in header
      cumulativeX += dimensions.dividerThickness
    }
  }
}
