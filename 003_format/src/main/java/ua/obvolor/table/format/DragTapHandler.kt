package ua.obvolor.table.format

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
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
internal class DragTapHandler(
    private val item: TableFormatRule,
    private val rulesState: MutableState<List<TableFormatRule>>,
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
