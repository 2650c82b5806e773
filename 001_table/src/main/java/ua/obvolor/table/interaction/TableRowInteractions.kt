package ua.obvolor.table.interaction

import androidx.compose.foundation.combinedClickable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import ua.obvolor.table.platform.getPlatform
import ua.obvolor.table.platform.isMobile

/**
 * Adds row-level interactions (click/double-click/long-click/context menu):
 *  - Desktop/web: right-click opens context menu; optional double-click triggers row action.
 *  - Mobile: a tap triggers selection or click action; long-press triggers the long-click action.
 */
internal fun <T> Modifier.tableRowInteractions(
    item: T?,
    useSelectAsPrimary: Boolean,
    onSelect: ((T) -> Unit)?,
    onClick: ((T) -> Unit)?,
    onLongClick: ((T) -> Unit)?,
    onContextMenu: ((T, Offset) -> Unit)?,
): Modifier {
    // Rows without an item get no interactions at all
    val resolvedItem = item ?: return this

    val selectionTap = onSelect
    val clickTap = onClick
    val longClickTap = onLongClick

    if (isMobile(getPlatform())) {
        // Single-click: if selection is primary use it, otherwise allow click action
        val onClick: (() -> Unit)? = when {
            // Selection wins over click only when both are set; with selection primary and no
            // onSelect, a tap falls back to onClick.
            useSelectAsPrimary && selectionTap != null -> ({ selectionTap.invoke(resolvedItem) })
            clickTap != null -> ({ clickTap.invoke(resolvedItem) })
            else -> null
        }
        val onLongClick: (() -> Unit)? = longClickTap?.let { { it(resolvedItem) } }
        // Rows with neither action stay unclickable, so they show no ripple or press feedback.
        if (onClick != null || onLongClick != null) {
            return this.combinedClickable(
                onClick = onClick ?: {},
                onLongClick = onLongClick,
            )
        }
        return this
    } else {
        // Desktop/Web behavior: single-click selects if enabled; double-click triggers click action
        val onClick: (() -> Unit)? = if (useSelectAsPrimary) selectionTap?.let { { it(resolvedItem) } }
        else clickTap?.let { {
            it(
                resolvedItem
            )
        }
        }
        // When selection is primary, the click action moves to double-click; otherwise there is no
        // double-click handler, so single clicks fire without waiting.
        val onDoubleClick: (() -> Unit)? = if (useSelectAsPrimary) clickTap?.let { {
            it(
                resolvedItem
            )
        }
        }
        else null
        val onLongClick: (() -> Unit)? = longClickTap?.let { { it(resolvedItem) } }

        // Unlike mobile, the clickable is always attached, even when every handler is null.
        var base = this.combinedClickable(
            onClick = onClick ?: {},
            onDoubleClick = onDoubleClick,
            onLongClick = onLongClick,
        )

        // Right-click context menu only on desktop/web
        if (onContextMenu != null) {
            // Keyed on the item so the pointer loop restarts when the row is rebound; otherwise it
            // would keep reporting the previous item.
            base = base.pointerInput(resolvedItem) {
                awaitPointerEventScope {
                    while (true) {
                        val event = awaitPointerEvent()
                        // Only a press with the secondary button held opens the menu, so left
                        // clicks still reach combinedClickable.
                        if (event.type == PointerEventType.Press && event.buttons.isSecondaryPressed) {
                            // Uses the first pointer change; if there is none the menu opens at
                            // Offset.Zero. The position is local to the row.
                            val pos = event.changes.firstOrNull()?.position ?: Offset.Zero
                            onContextMenu.invoke(resolvedItem, pos)
                        }
                    }
                }
            }
        }
        return base
    }
}
