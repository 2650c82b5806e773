package ua.obvolor.table.format

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import ua.obvolor.table.format.data.TableFormatRule

/**
 * Tap handler for drag indicator gesture detection.
 *
 * Detects press gestures on drag indicators to initiate item reordering.
 *
 * @property item The rule item this handler is associated with
 * @property rulesState Current list of all rules
 * @property draggedItemIndex State holding the index of item being dragged
 */
internal class DragTapHandler<E : Enum<E>, FILTER>(
    private val item: TableFormatRule<E, FILTER>,
    private val rulesState: MutableState<List<TableFormatRule<E, FILTER>>>,
    private val draggedItemIndex: MutableState<Int?>,
) : PointerInputEventHandler {
    /**
     * Runs inside pointerInput; the suspending detector stays active until the pointer input block
     * is cancelled, so every press on the icon reaches the press handler.
     */
    override suspend fun PointerInputScope.invoke() {
        // Only onPress is wired, so the drag starts on touch-down rather than after a completed
        // tap or long press.
        detectTapGestures(
            onPress = DragPressHandler(item, rulesState, draggedItemIndex),
        )
    }
}

/**
 * Press handler of a drag indicator: marks the rule as dragged while the pointer is down, the
 * way the drag handle's start and stop do.
 *
 * @property item The rule item this handler is associated with
 * @property rulesState Current list of all rules, where the rule's index is looked up
 * @property draggedItemIndex State holding the index of item being dragged
 */
internal class DragPressHandler<E : Enum<E>, FILTER>(
    private val item: TableFormatRule<E, FILTER>,
    private val rulesState: MutableState<List<TableFormatRule<E, FILTER>>>,
    private val draggedItemIndex: MutableState<Int?>,
) : suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(scope: PressGestureScope, offset: Offset) {
        draggedItemIndex.value = rulesState.value.indexOf(item)
        // Returns on release and on cancellation alike (for example when the drag takes over),
        // so the mark is cleared either way.
        scope.tryAwaitRelease()
        draggedItemIndex.value = null
    }
}
