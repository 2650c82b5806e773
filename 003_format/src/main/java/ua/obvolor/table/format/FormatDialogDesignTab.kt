package ua.obvolor.table.format

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import ua.obvolor.table.format.component.FormatColorField
import ua.obvolor.table.format.component.FormatDropdownField
import ua.obvolor.table.format.data.TableFormatHorizontalAlignment
import ua.obvolor.table.format.data.TableFormatRule
import ua.obvolor.table.format.data.TableFormatTextStyle
import ua.obvolor.table.format.data.TableFormatVerticalAlignment
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * Stateless editor for the cell style of one rule: each field builds a new rule with one cellStyle
 * property replaced and hands it to onChange; nothing is applied until the caller stores the
 * result.
 */
@Composable
internal fun <E : Enum<E>, FILTER> FormatDialogDesignTab(
    item: TableFormatRule<E, FILTER>,
    onChange: (TableFormatRule<E, FILTER>) -> Unit,
    strings: StringProvider,
) {
    Column(
        modifier = Modifier.padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Keyed on item as well as onChange: the lambda captures item, so a stale key would copy
        // an outdated rule and drop edits made by the other fields.
        val onTextStyleChange = remember(onChange, item) {
            { value: TableFormatTextStyle ->
                onChange(item.copy(cellStyle = item.cellStyle.copy(textStyle = value)))
            }
        }
        FormatDropdownField(
            value = item.cellStyle.textStyle,
            itemToString = { strings.get(it.uiString) },
            label = { Text(strings.get(UiString.FormatLabelTypography)) },
            entries = TableFormatTextStyle.entries,
            onChanged = onTextStyleChange,
            modifier = Modifier.fillMaxWidth(),
        )

        // A null color is passed through as a null contentColor, so clearing the field removes the
        // override instead of storing a color value.
        FormatColorField(
            value = item.cellStyle.contentColor?.toColor(),
            label = strings.get(UiString.FormatContentColor),
            onChange = { color ->
                println(color)
                onChange(item.copy(cellStyle = item.cellStyle.copy(contentColor = color?.toArgb())))
            },
            modifier = Modifier.fillMaxWidth(),
            strings = strings,
        )

        // Unlike the dropdowns, the color callbacks are not remembered, so a new lambda is created
        // on every recomposition.
        FormatColorField(
            value = item.cellStyle.backgroundColor?.toColor(),
            label = strings.get(UiString.FormatBackgroundColor),
            onChange = { color ->
                onChange(item.copy(cellStyle = item.cellStyle.copy(backgroundColor = color?.toArgb())))
            },
            modifier = Modifier.fillMaxWidth(),
            strings = strings,
        )

        val onVerticalChange = remember(onChange, item) {
            { value: TableFormatVerticalAlignment ->
                onChange(item.copy(cellStyle = item.cellStyle.copy(vertical = value)))
            }
        }
        FormatDropdownField(
            value = item.cellStyle.vertical,
            itemToString = { strings.get(it.uiString) },
            label = { Text(strings.get(UiString.FormatLabelVerticalAlignment)) },
            entries = TableFormatVerticalAlignment.entries,
            onChanged = onVerticalChange,
            modifier = Modifier.fillMaxWidth(),
        )

        val onHorizontalChange = remember(onChange, item) {
            { value: TableFormatHorizontalAlignment ->
                onChange(item.copy(cellStyle = item.cellStyle.copy(horizontal = value)))
            }
        }
        FormatDropdownField(
            value = item.cellStyle.horizontal,
            itemToString = { strings.get(it.uiString) },
            label = { Text(strings.get(UiString.FormatLabelHorizontalAlignment)) },
            entries = TableFormatHorizontalAlignment.entries,
            onChanged = onHorizontalChange,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
