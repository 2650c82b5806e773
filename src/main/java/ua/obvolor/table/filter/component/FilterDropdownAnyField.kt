package ua.obvolor.table.filter.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ua.obvolor.table.component.TableTextField

/**
 * Displays an exposed dropdown menu component to select one or multiple values from a list.
 *
 * The menu shows a list of items, each optionally preceded by a checkbox. The
 * dropdown can trigger an action or close upon item selection.
 *
 * @param currentValue The current selected value to be displayed as the dropdown's text field value.
 * @param getTitle A composable lambda function that maps a value to its display text.
 *  Defaults to using the value's string representation.
 * @param placeholder The text displayed if no value is selected or the current value is null.
 * @param values A list of possible values shown in the dropdown menu.
 * @param onClick A callback function invoked when an item is selected or a checkbox is toggled.
 * @param modifier Modifier to allow layout configuration while utilizing the component.
 * @param checked An optional lambda to determine whether a checkbox for an item
 *  should be checked. If null, single selection behavior is used.
 * @param contentPadding The padding inside the field.
 * @param showBorder Whether the field draws its outline.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
public fun FilterDropdownAnyField(
    currentValue: Any?,
    getTitle: @Composable Any.() -> String = { toString() },
    placeholder: String = "",
    values: List<Any>,
    onClick: (Any) -> Unit,
    modifier: Modifier = Modifier,
    checked: (Any.() -> Boolean)? = null,
    contentPadding: PaddingValues = OutlinedTextFieldDefaults.contentPadding(),
    showBorder: Boolean = true,
) {
    val scrollState = rememberScrollState()
    // Expansion is local state, so the caller cannot open or close the menu; it toggles on anchor
    // clicks and is cleared by dismissal or a single-select choice.
    var expanded by remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded }
    ) {
        // Read-only field that only anchors the menu and shows the current title; onValueChange
        // ignores input because the text is derived from currentValue, falling back to placeholder
        // when it is null.
        TableTextField(
            value = currentValue?.getTitle() ?: placeholder,
            onValueChange = { },
            modifier = modifier
                .menuAnchor(type = ExposedDropdownMenuAnchorType.PrimaryNotEditable, enabled = true),
            readOnly = true,
            singleLine = true,
            showBorder = showBorder,
            fullPadding = contentPadding,
        )
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            Box {
                // Caps the list at 240dp and scrolls inside it, so long value lists do not stretch
                // the menu; the scroll position is remembered across openings.
                Column(
                    modifier = Modifier
                        .heightIn(
                            max = 240.dp
                        )
                        .verticalScroll(scrollState)
                ) {
                    // An empty values list gives an open but empty menu.
                    values.forEach { item ->
                        DropdownMenuItem(
                            text = {
                                if (checked == null) {
                                    Text(item.getTitle())
                                } else {
                                    // Multi-select mode: the menu stays open after a row or
                                    // checkbox is used, so several values can be toggled in one
                                    // opening; only single-select mode closes it.
                                    Row(
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // The checkbox has its own click handler calling onClick
                                        // directly; the row's onClick does not also fire, so one
                                        // tap toggles the item once.
                                        Checkbox(
                                            checked = item.checked(),
                                            onCheckedChange = { onClick(item) }
                                        )
                                        Text(item.getTitle())
                                    }
                                }
                            },
                            onClick = {
                                onClick(item)
                                if (checked == null) expanded = false
                            }
                        )
                    }
                }
            }
        }
    }
}
