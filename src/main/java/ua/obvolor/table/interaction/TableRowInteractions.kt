package ua.obvolor.table.interaction

import androidx.compose.foundation.combinedClickable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import ua.obvolor.table.platform.isMobile
import ua.obvolor.table.platform.platform

/**
 * Attaches click, long-click and context-menu handling to a row. On mobile, selection or click is
 * the tap action; on other platforms a single click runs the primary action and, when select is
 * primary, a double click runs onClick.
 *
 * Adds row-level interactions (click/double-click/long-click/context menu):
 *  - Desktop/web: right-click opens context menu; optional double-click triggers row action.
 *  - Mobile: a tap triggers selection or click action; long-press triggers the long-click action.
 */
internal fun <T : Any> Modifier.tableRowInteractions(
    item: T?,
    onFocus: ((T) -> Unit)? = null,
    useSelectAsPrimary: Boolean,
    onSelect: ((T) -> Unit)?,
    onClick: ((T) -> Unit)?,
    onLongClick: ((T) -> Unit)?,
    onContextMenu: ((T, Offset) -> Unit)?,
): Modifier {
    // Rows without an item, such as placeholders, get no interaction handlers.
    if (item == null) {
        return this
    }

    return if (isMobile(platform)) {
        // Single-click: if selection is primary use it, otherwise allow click action
        val primaryTap =
            when {
                // On mobile there is no double tap, so when select is primary onClick is not
                // reachable from a tap; it is used only when select is not primary or onSelect is
                // absent.
                useSelectAsPrimary && onSelect != null -> {
                    { onSelect(item) }
                }

                onClick != null -> {
                    { onClick(item) }
                }

                else -> {
                    null
                }
            }

        // No clickable is added when nothing would react, so the row keeps no click semantics or
        // ripple and onFocus is not called.
        if (primaryTap == null && onLongClick == null) {
            this
        } else {
            this.then(
                Modifier.combinedClickable(
                    onLongClick = onLongClick?.let { callback -> { callback(item) } },
                    onClick = {
                        onFocus?.invoke(item)
                        primaryTap?.invoke()
                    },
                ),
            )
        }
    } else {
        // Desktop/Web behavior: single-click selects if enabled; double-click triggers click action
        // Unlike mobile, this does not fall back to onClick when onSelect is null, so a click then
        // only focuses.
        val primaryAction: ((T) -> Unit)? =
            if (useSelectAsPrimary) {
                onSelect
            } else {
                onClick
            }

        val clickHandler: () -> Unit = {
            onFocus?.invoke(item)
            primaryAction?.invoke(item)
        }
        // The double click exists only when select is primary, so onClick stays reachable after
        // the single click selects.
        // When selection is primary, the click action moves to double-click; otherwise there is no
        // double-click handler, so single clicks fire without waiting.
        val doubleClickHandler =
            if (useSelectAsPrimary) {
                onClick?.let { callback -> { callback(item) } }
            } else {
                null
            }
        val longClickHandler =
            onLongClick?.let { callback ->
                { callback(item) }
            }

        // Unlike mobile, the clickable is always attached, even when every handler is null.
        val interactive =
            this
                .then(
                    Modifier.combinedClickable(
                        onLongClick = longClickHandler,
                        onDoubleClick = doubleClickHandler,
                        onClick = clickHandler,
                    ),
                )

        // Right-click context menu only on desktop/web
        if (onContextMenu == null) {
            interactive
        } else {
            // Keyed on item so the pointer handler restarts with a new item instead of reporting
            // the old one.
            interactive.pointerInput(item) {
                awaitPointerEventScope {
                    while (true) {
                        val event = awaitPointerEvent()
                        // Only the press of the secondary button opens the menu; the event is not
                        // consumed, so other handlers still see it.
                        if (event.type == PointerEventType.Press && event.buttons.isSecondaryPressed) {
                            val change = event.changes.firstOrNull()
                            // Position is relative to the row; without a change the menu opens at
                            // the row's origin.
                            val location = change?.position ?: Offset.Zero
                            onContextMenu(item, location)
                        }
                    }
                }
            }
        }
    }
}
