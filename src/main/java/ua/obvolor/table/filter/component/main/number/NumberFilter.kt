/*
 * Renders a numeric filter panel with a constraint dropdown, one or two text fields, an optional
 * range slider and apply/clear actions. All editing state lives in the object returned by
 * rememberNumberFilterState. The fields and the slider write text back into that object, and on
 * each recomposition the shown values are parsed again from that text. The slider is built only
 * for BETWEEN when rangeOptions is set, and Apply is disabled while a BETWEEN range fails the
 * delegate's comparison.
 */
package ua.obvolor.table.filter.component.main.number

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ua.obvolor.table.component.TableTextField
import ua.obvolor.table.filter.component.FilterDropdownField
import ua.obvolor.table.filter.component.FilterPanelActions
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.filter.data.isNullCheck
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

@Composable
public fun <T : Number> NumberFilter(
    filter: TableFilterType.NumberTableFilter<T>,
    state: TableFilterState<T>,
    onClose: () -> Unit,
    strings: StringProvider,
    autoApplyFilters: Boolean,
    autoFilterDebounce: Long,
    onChange: (TableFilterState<T>?) -> Unit,
) {
    // The initial constraint is the first entry of filter.constraints, so an empty list throws
    // NoSuchElementException here.
    val numberFilterState = rememberNumberFilterState(
        initialState = state,
        filterType = filter,
        initialConstraint = filter.constraints.first(),
        autoApplyFilters = autoApplyFilters,
        autoFilterDebounce = autoFilterDebounce,
        onChange = onChange,
    )
    val isNullConstraint = numberFilterState.constraint.isNullCheck
    val isBetween = numberFilterState.constraint == FilterConstraint.BETWEEN

    // Without rangeOptions, both bounds fall back to delegate.default, so min equals max and
    // unparsable text resolves to that default.
    val (min, max) = filter.rangeOptions ?: (filter.delegate.default to filter.delegate.default)
    // Empty or unparsable text falls back to min, so the slider and the validity check always get
    // a number.
    val fromValue = filter.delegate.parse(numberFilterState.text) ?: min
    // Outside BETWEEN, the second text is ignored and toValue is simply max.
    val toValue = if (isBetween) filter.delegate.parse(numberFilterState.secondText) ?: max else max
    // Only BETWEEN can be invalid; the result then depends entirely on delegate.compare(fromValue,
    // toValue), and any other constraint short-circuits to true.
    val isRangeValid = !isBetween || filter.delegate.compare(fromValue, toValue)

    FilterDropdownField(
        value = numberFilterState.constraint,
        options = filter.constraints,
        onValueChange = remember(numberFilterState) {
            { constraint: FilterConstraint -> numberFilterState.onConstraintChange(constraint) }
        },
        getDisplayText = { c -> strings.get(c.toUiString()) },
    )

    // Null-check constraints need no number input, so both fields and the slider are skipped.
    if (!isNullConstraint) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TableTextField(
                value = numberFilterState.text,
                onValueChange = numberFilterState.onTextChange,
                modifier = Modifier.weight(1f),
                textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.End),
                placeholder = {
                    Text(
                        text = strings.get(
                            if (isBetween) UiString.FilterRangeFromPlaceholder else UiString.FilterEnterNumberPlaceholder,
                        ),
                    )
                },
                singleLine = true,
            )
            if (isBetween) {
                Icon(
                    imageVector = Icons.Filled.SwapHoriz,
                    contentDescription = strings.get(UiString.FilterRangeIconDescription),
                )
                // This field shows the error state whenever isRangeValid is false, so only the
                // "to" side is highlighted for a bad range.
                TableTextField(
                    value = numberFilterState.secondText,
                    onValueChange = numberFilterState.onSecondTextChange,
                    modifier = Modifier.weight(1f),
                    textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.End),
                    placeholder = { Text(strings.get(UiString.FilterRangeToPlaceholder)) },
                    isError = isRangeValid.not(),
                    singleLine = true,
                )
            }
        }
    }
    // The rangeOptions check matters: without it, min and max would both be the default value and
    // the slider would have a zero-length range.
    if (!isNullConstraint && isBetween && filter.rangeOptions != null) {
        // The thumbs follow the parsed text, so typing in either field moves the slider.
        val sliderRange = filter.delegate.toSliderValue(fromValue)..filter.delegate.toSliderValue(toValue)
        RangeSlider(
            value = sliderRange,
            valueRange = filter.delegate.toSliderValue(min)..filter.delegate.toSliderValue(max),
            // Slider movement is written back into both text fields
            onValueChange = remember(filter, numberFilterState) {
                { newRange: ClosedFloatingPointRange<Float> ->
                    val newFrom = filter.delegate.fromSliderValue(newRange.start)
                    // Both ends are converted back from slider floats through the delegate before
                    // they are formatted.
                    val newTo = filter.delegate.fromSliderValue(newRange.endInclusive)
                    // A drag rewrites both fields with formatted values and replaces whatever text
                    // the user had typed; the "from" field is updated before the "to" field.
                    numberFilterState.onTextChange(filter.delegate.format(newFrom))
                    numberFilterState.onSecondTextChange(filter.delegate.format(newTo))
                }
            },
        )
    }
    // Apply is enabled exactly when isRangeValid is true, which matches the error flag shown on
    // the second field.
    FilterPanelActions(
        applyFilter = numberFilterState.applyFilter,
        clearFilter = numberFilterState.clearFilter,
        isApplyEnabled = isRangeValid,
        autoApplyFilters = autoApplyFilters,
        onClose = onClose,
        strings = strings,
    )
}
