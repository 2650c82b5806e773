/*
 * Computes how far a sticky group header overlay must shift upward. It compares the group value of
 * the top visible row with that of the next row, and stores the top row and the pixel offset in
 * the caller's states.
 */
package ua.obvolor.table.component.body

import androidx.compose.runtime.MutableState

import ua.obvolor.table.ColumnSpec

internal fun <T> updateOverlayOffset(
    pair: Pair<Number, Number>,
    itemAt: (Int) -> T?,
    dividerThicknessPx: Int,
    overlayHeightPx: Int,
    currentItemState: MutableState<T?>,
    spec: ColumnSpec<T, *, *>,
    overlayOffsetPxState: MutableState<Int>,
) {
    val viewportTopIndex = pair.first.toInt()
    val bottomOnScreenPx = pair.second.toInt()
    // A negative top index returns early, so both states keep their previous values.
    if (viewportTopIndex < 0) return

    currentItemState.value = itemAt(viewportTopIndex)
    val currentValue = currentItemState.value?.let { spec.valueOf(it) }
    val nextItem = itemAt(viewportTopIndex + 1)
    val nextValue = nextItem?.let { spec.valueOf(it) }
    // A null item yields a null value, so a missing next row counts as a new group whenever the
    // current value is non-null.
    val isNewGroup = currentValue != nextValue

    // When the next row starts another group, push the overlay up so it doesn't cover it.
    if (isNewGroup) {
        val effectiveBottom = bottomOnScreenPx + dividerThicknessPx
        // For example, bottom 40, divider 1 and overlay 48 give min(0, 41 − 48) = −7, which lifts
        // the overlay by 7px. Bottom 60 gives 0.
        overlayOffsetPxState.value = minOf(0, effectiveBottom - overlayHeightPx)
    } else {
        overlayOffsetPxState.value = 0
    }
}
