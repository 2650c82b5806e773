package ua.obvolor.table.filter.component.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import kotlinx.datetime.LocalDate
import ua.obvolor.table.filter.component.main.booleann.BooleanFilter
import ua.obvolor.table.filter.component.main.date.DateFilter
import ua.obvolor.table.filter.component.main.enumm.EnumFilter
import ua.obvolor.table.filter.component.main.number.NumberFilter
import ua.obvolor.table.filter.component.main.text.TextFilter
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.strings.StringProvider

/**
 * Composable representing a filter panel for tables.
 *
 * This function displays a filter panel based on the specified [filter] type. It supports
 * different types of filters such as text, number, boolean, date, enum and custom ones.
 *
 * @param filter The type of filter to display, represented by [TableFilterType].
 * @param state The current filter state, represented by [TableFilterState].
 * @param tableData The table data handed to a custom filter's editor.
 * @param visible Indicates whether the filter panel is expanded or collapsed.
 * @param onHide Callback to be invoked when the filter panel should be dismissed.
 * @param strings The string provider for localization.
 * @param autoApply Indicates whether filters should be applied automatically when changed.
 * @param autoApplyDebounce Delay in milliseconds before an automatically applied change is sent.
 * @param onChange Callback to be invoked when the filter state changes; null clears the filter.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun <E> FilterPanel(
    filter: TableFilterType<Any?>?,
    state: TableFilterState<Any?>?,
    tableData: E,
    visible: Boolean,
    onHide: () -> Unit,
    strings: StringProvider,
    autoApply: Boolean,
    autoApplyDebounce: Long,
    onChange: (TableFilterState<Any?>?) -> Unit,
) {
    // The panel is fixed at 280 dp wide and sits 8 dp below its anchor; filter contents must fit
    // that width.
    if (!visible) return
    FilterPanelPopup(onDismissRequest = onHide) {
        // Each filter is drawn inside the 16 dp padding, and its own children are spaced 16 dp
        // apart.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The when has no else branch, so adding a new TableFilterType subtype will not
            // compile until it is handled here.
            when (filter) {
                is TableFilterType.TextTableFilter -> {
                    // A missing state becomes TableFilterState(null, null), so each filter always
                    // gets a non-null state and starts from an empty selection.
                    TextFilter(
                        filter = filter,
                        state = (state ?: TableFilterState(null, null)) as TableFilterState<String>,
                        onClose = onHide,
                        autoApplyFilters = autoApply,
                        autoFilterDebounce = autoApplyDebounce,
                        strings = strings,
                        onChange = onChange,
                    )
                }

                is TableFilterType.NumberTableFilter -> {
                    // Every filter receives the same autoApply and autoApplyDebounce settings.
                    // Each one calls onChange, so all filter types report changes in the same
                    // way.
                    NumberFilter(
                        filter = filter as TableFilterType.NumberTableFilter<Number>,
                        state = (state ?: TableFilterState(null, null)) as TableFilterState<Number>,
                        onClose = onHide,
                        autoApplyFilters = autoApply,
                        autoFilterDebounce = autoApplyDebounce,
                        strings = strings,
                        onChange = onChange,
                    )
                }

                is TableFilterType.BooleanTableFilter -> {
                    BooleanFilter(
                        filter = filter,
                        state = (state ?: TableFilterState(null, null)) as TableFilterState<Boolean>,
                        onClose = onHide,
                        autoApplyFilters = autoApply,
                        autoFilterDebounce = autoApplyDebounce,
                        strings = strings,
                        onChange = onChange,
                    )
                }

                is TableFilterType.DateTableFilter -> {
                    DateFilter(
                        filter = filter,
                        state = (state ?: TableFilterState(null, null)) as TableFilterState<LocalDate>,
                        onClose = onHide,
                        autoApplyFilters = autoApply,
                        autoFilterDebounce = autoApplyDebounce,
                        strings = strings,
                        onChange = onChange,
                    )
                }

                is TableFilterType.EnumTableFilter<*> -> {
                    EnumFilter(
                        filter = filter,
                        state = state ?: TableFilterState<Any?>(null, null),
                        onClose = onHide,
                        autoApplyFilters = autoApply,
                        autoFilterDebounce = autoApplyDebounce,
                        strings = strings,
                        onChange = onChange,
                    )
                }

                // A custom filter draws its own editor, the one the fast-filter row shows.
                is TableFilterType.CustomTableFilter<*, *> -> {
                    (filter as TableFilterType.CustomTableFilter<Any?, E>).renderFilter
                        .RenderFastFilter(state, tableData, onChange)
                }

                TableFilterType.DisabledTableFilter -> Unit

                // A null type throws instead of drawing an empty menu, so callers must pass a
                // type whenever visible is true; the check runs only when the menu content is
                // composed.
                null -> error("Filter type cannot be null")
            }
        }
    }
}

/**
 * The panel's surface, 280 dp wide, in a popup 8 dp below its anchor. It is a popup of its own, not
 * a DropdownMenu: a menu measures its content at its intrinsic width, where the number filter's
 * RangeSlider never settles.
 */
@Composable
private fun FilterPanelPopup(onDismissRequest: () -> Unit, content: @Composable () -> Unit) {
    val gap = with(LocalDensity.current) { 8.dp.roundToPx() }
    Popup(
        popupPositionProvider = remember(gap) { BelowAnchorPositionProvider(gap) },
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(focusable = true),
    ) {
        Surface(
            modifier =
                Modifier
                    .width(280.dp),
            shape = MenuDefaults.shape,
            color = MenuDefaults.containerColor,
            tonalElevation = MenuDefaults.TonalElevation,
            shadowElevation = MenuDefaults.ShadowElevation,
            content = content,
        )
    }
}

/**
 * Places the panel [gap] pixels below its anchor, from the anchor's start, kept inside the window.
 */
private class BelowAnchorPositionProvider(private val gap: Int) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset =
        IntOffset(
            x = anchorBounds.left.coerceAtMost(windowSize.width - popupContentSize.width).coerceAtLeast(0),
            y = anchorBounds.bottom + gap,
        )
}
