package ua.obvolor.table.format

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.datetime.LocalDate
import ua.obvolor.table.filter.BooleanFilterCollector
import ua.obvolor.table.filter.EnumFilterCollector
import ua.obvolor.table.filter.NumberFilterCollector
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.filter.data.isActive
import ua.obvolor.table.filter.data.isNullCheck
import ua.obvolor.table.format.component.FormatDropdownField
import ua.obvolor.table.format.data.TableFormatRule
import ua.obvolor.table.format.scrollbar.VerticalScrollbarRenderer
import ua.obvolor.table.format.scrollbar.VerticalScrollbarState
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * Edits the rule's condition: one block per field that [filters] gives for the rule, each with a
 * header, a remove button while its filter is active, and an editor for its filter type. Every
 * change goes through the field's [FormatFilterData.onChange], which hands a new rule to
 * [onChange].
 */
@Composable
internal fun <E : Enum<E>, FILTER> FormatDialogConditionTab(
    rule: TableFormatRule<E, FILTER>,
    getFieldTitle: @Composable (E) -> String,
    filters: (TableFormatRule<E, FILTER>, (TableFormatRule<E, FILTER>) -> Unit) -> List<FormatFilterData<E>>,
    onChange: (TableFormatRule<E, FILTER>) -> Unit,
    strings: StringProvider,
    scrollbarRenderer: VerticalScrollbarRenderer? = null,
) {
    // The same scroll state drives the column and the scrollbar, so the bar follows the column.
    val scrollState = rememberScrollState()
    Box {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The field list is rebuilt from the current rule on every recomposition. Keying each
            // block by its field keeps an editor's remembered input with that field, so one
            // field's text never moves to another when the list changes.
            filters(rule, onChange).forEach { data ->
                key(data.field) {
                    FormatFilterItem(data, getFieldTitle, strings)
                }
            }
        }
        // The scrollbar is drawn over the end edge of the column. A null renderer draws no
        // scrollbar.
        scrollbarRenderer?.Render(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .fillMaxHeight(),
            state = VerticalScrollbarState.Scroll(scrollState),
        )
    }
}

/**
 * Header and editor of one field's filter.
 */
@Composable
private fun <E : Enum<E>> FormatFilterItem(
    data: FormatFilterData<E>,
    getFieldTitle: @Composable (E) -> String,
    strings: StringProvider,
) {
    // Bumped by the remove button, so the editor starts again from the cleared filter.
    var generation by remember { mutableIntStateOf(0) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // listOfNotNull drops a null filter title, so a filter with nothing to show gives only the
        // field title, with no trailing space.
        Text(
            text = listOfNotNull(getFieldTitle(data.field), buildFilterHeaderTitle(data, strings))
                .joinToString(separator = " "),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall,
        )
        if (data.filterState.isActive) {
            // Clearing sends the type's first constraint, or null when it lists none, with no
            // values.
            IconButton(
                onClick = {
                    data.onChange(TableFilterState<Nothing>(data.filterType.constraints.firstOrNull(), null))
                    generation++
                },
                content = removeFilterIcon,
            )
        }
    }
    // A new generation drops the editor's remembered input, so it reads the cleared filter again.
    // Without it, the fields would keep showing the removed values.
    key(generation) {
        FormatFilterEditor(data, strings)
    }
}

/**
 * Editor of one filter: the constraint and the values its type takes. The editor keeps its own
 * input and reports each change through the filter collectors.
 */
@Suppress("UNCHECKED_CAST")
@Composable
private fun FormatFilterEditor(
    data: FormatFilterData<*>,
    strings: StringProvider,
) {
    val type = data.filterType
    val state = data.filterState
    // The collectors outlive recompositions, so they call the latest onChange, which builds on
    // the latest rule.
    val currentOnChange by rememberUpdatedState(data.onChange)
    val onChange: (TableFilterState<*>) -> Unit = { currentOnChange(it) }
    // This is remembered without a key, so the filter's constraint is read only when the editor
    // first appears. Later it changes only by the dropdown, or when the field or generation key
    // changes. The fallback order is the filter's constraint, then the type's first constraint,
    // then Equals.
    val constraintState = remember {
        mutableStateOf(state.constraint ?: type.constraints.firstOrNull() ?: FilterConstraint.EQUALS)
    }
    // A null check takes no value, so its value fields are hidden.
    val isNullCheck = constraintState.value.isNullCheck
    val isBetween = constraintState.value == FilterConstraint.BETWEEN

    when (type) {
        is TableFilterType.TextTableFilter -> {
            // A first value that is missing or is not a String starts as empty text.
            val textState = remember { mutableStateOf(state.values?.firstOrNull() as? String ?: "") }
            // The effect starts once, so it keeps the collector made on first composition. That is
            // why onChange goes through the updated state above.
            CollectFilterChanges(Unit, constraintState, FormatTextFilterCollector(onChange, constraintState, textState)) {
                textState.value
            }
            ConstraintField(type, constraintState, strings)
            if (!isNullCheck) FilterTextField(textState, strings.get(UiString.FilterSearchPlaceholder))
        }

        is TableFilterType.NumberTableFilter<*> -> {
            // This cast is unchecked. The values are formatted through the delegate as Number.
            val numberType = type as TableFilterType.NumberTableFilter<Number>
            // Value 0 fills "from" and value 1 fills "to". A filter with fewer values leaves the
            // fields empty.
            val fromState = remember { mutableStateOf(state.formatValue(0) { numberType.delegate.format(it as Number) }) }
            val toState = remember { mutableStateOf(state.formatValue(1) { numberType.delegate.format(it as Number) }) }
            // A collector is made for each change, so it reads a range only while Between is
            // picked, and entering or leaving Between is reported like any other constraint.
            CollectFilterChanges(Unit, constraintState, FlowCollector<Pair<String, String>> {
                // Between is read when the value is emitted, not when the collector is built, so a
                // constraint picked later is seen.
                val isRange = constraintState.value == FilterConstraint.BETWEEN
                NumberFilterCollector(numberType, isRange, onChange, constraintState).emit(it)
            }) {
                fromState.value to toState.value
            }
            ConstraintField(type, constraintState, strings)
            if (!isNullCheck) RangeFields(isBetween, fromState, toState, UiString.FilterEnterNumberPlaceholder, strings)
        }

        is TableFilterType.BooleanTableFilter -> {
            // A missing or non-Boolean value starts unchecked.
            val valueState = remember { mutableStateOf(state.values?.firstOrNull() as? Boolean ?: false) }
            CollectFilterChanges(Unit, constraintState, BooleanFilterCollector(onChange, type, valueState)) {
                valueState.value
            }
            // Boolean filters show no constraint field, so the constraint stays at its first
            // value.
            CheckboxRow(valueState.value, strings.get(UiString.BooleanTrueTitle)) { valueState.value = it }
        }

        is TableFilterType.DateTableFilter -> {
            val fromState = remember { mutableStateOf(state.formatValue(0) { it.toString() }) }
            val toState = remember { mutableStateOf(state.formatValue(1) { it.toString() }) }
            CollectFilterChanges(Unit, constraintState, FormatDateFilterCollector(onChange)) {
                // Text that does not parse as a date is sent as a null date. For example,
                // "2024-1-5" gives null, and so does half-typed input.
                Triple(constraintState.value, fromState.value.toLocalDate(), toState.value.toLocalDate())
            }
            ConstraintField(type, constraintState, strings)
            if (!isNullCheck) RangeFields(isBetween, fromState, toState, null, strings)
        }

        is TableFilterType.EnumTableFilter<*> -> {
            // This cast is unchecked. It takes the stored values as enum entries, and no values
            // gives an empty selection.
            val valuesState = remember { mutableStateOf(state.values.orEmpty() as List<Enum<*>>) }
            CollectFilterChanges(Unit, constraintState, EnumFilterCollector(onChange, constraintState, valuesState)) {
                valuesState.value
            }
            ConstraintField(type, constraintState, strings) { constraint ->
                // As in the table's enum panel, Equals keeps the first value and a null check none.
                if (constraint.isNullCheck) valuesState.value = emptyList()
                else if (constraint == FilterConstraint.EQUALS) valuesState.value = valuesState.value.take(1)
            }
            if (!isNullCheck) {
                // This cast is unchecked and assumes the getter accepts any entry of the options.
                val getTitle = type.getTitle as @Composable (Enum<*>) -> String
                type.options.forEach { option ->
                    val checked = option in valuesState.value
                    CheckboxRow(checked, getTitle(option)) {
                        // Equals keeps one value, as in the table's enum panel, so a check replaces it.
                        valuesState.value = when {
                            // Unchecking a value removes only that value, under any constraint.
                            checked -> valuesState.value - option
                            constraintState.value == FilterConstraint.EQUALS -> listOf(option)
                            else -> valuesState.value + option
                        }
                    }
                }
            }
        }

        // Custom filters draw their editor with the table's data, and disabled ones have none.
        is TableFilterType.CustomTableFilter<*, *>, TableFilterType.DisabledTableFilter -> Unit
    }
}

/**
 * Hands each later value of [value], and of the constraint, to [collector]; restarts when [key]
 * changes.
 */
@Composable
private fun <T> CollectFilterChanges(
    key: Any,
    constraintState: State<FilterConstraint>,
    collector: FlowCollector<T>,
    value: () -> T,
) {
    // Every caller passes Unit, so the flow runs for the editor's whole life. snapshotFlow emits
    // only when the pair changes. drop(1) skips the starting value, so opening the editor reports
    // nothing until the user edits.
    LaunchedEffect(key) {
        // The constraint is read too, so picking another constraint reports the filter again.
        snapshotFlow { constraintState.value to value() }
            .drop(1)
            .map { it.second }
            .collect(collector)
    }
}

/**
 * Dropdown of the constraints [type] offers; hidden when it offers one or none.
 */
@Composable
private fun ConstraintField(
    type: TableFilterType<*>,
    constraintState: MutableState<FilterConstraint>,
    strings: StringProvider,
    onConstraintChange: (FilterConstraint) -> Unit = {},
) {
    // With fewer than two constraints there is nothing to choose, and constraintState keeps its
    // starting value.
    if (type.constraints.size < 2) return
    FormatDropdownField(
        selected = constraintState.value,
        stringFormat = { strings.get(it.toUiString()) },
        label = null,
        items = type.constraints,
        // Clearing falls back to the default constraint.
        onSelected = {
            constraintState.value = it ?: type.constraints.first()
            onConstraintChange(constraintState.value)
        },
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * One value field, or "from" and "to" fields for a range.
 */
@Composable
private fun RangeFields(
    isBetween: Boolean,
    fromState: MutableState<String>,
    toState: MutableState<String>,
    placeholder: UiString?,
    strings: StringProvider,
) {
    if (isBetween) {
        FilterTextField(fromState, strings.get(UiString.FilterRangeFromPlaceholder))
        FilterTextField(toState, strings.get(UiString.FilterRangeToPlaceholder))
    } else {
        // Outside Between only "from" is shown. The "to" text is kept, so it comes back when
        // Between is picked again.
        FilterTextField(fromState, placeholder?.let { strings.get(it) })
    }
}

/**
 * This is a single-line field bound to textState. Each keystroke writes the state that the
 * collectors observe. A null placeholder shows none.
 */
@Composable
private fun FilterTextField(
    textState: MutableState<String>,
    placeholder: String?,
) {
    OutlinedTextField(
        value = textState.value,
        onValueChange = { textState.value = it },
        modifier = Modifier.fillMaxWidth(),
        placeholder = placeholder?.let { { Text(it) } },
        singleLine = true,
    )
}

/**
 * A row with a checkbox and its [title]; a click anywhere on it toggles the checkbox.
 */
@Composable
internal fun CheckboxRow(
    checked: Boolean,
    title: String,
    onCheckedChange: (Boolean) -> Unit,
) {
    // The row handles the click. The checkbox gets a null onCheckedChange, so one click toggles
    // once instead of being handled twice.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = checked, onCheckedChange = null)
        Text(title)
    }
}

/**
 * The text of value [index] of this filter, or an empty string when it has none.
 */
private fun TableFilterState<*>.formatValue(index: Int, format: (Any) -> String): String =
    values?.getOrNull(index)?.let(format) ?: ""

/**
 * The date typed as `YYYY-MM-DD`, or null when the text is not a date.
 */
private fun String.toLocalDate(): LocalDate? = runCatching { LocalDate.parse(this) }.getOrNull()
