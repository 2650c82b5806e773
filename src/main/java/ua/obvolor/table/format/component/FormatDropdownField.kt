package ua.obvolor.table.format.component

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/**
 * Read-only field that picks one of [items] from a dropdown menu. While a value is [selected], a
 * clear button reports null through [onSelected].
 *
 * @param selected the chosen item, or null for none
 * @param stringFormat the text shown for an item
 * @param label label of the field
 * @param items the items offered, in menu order
 * @param onSelected called with the picked item, or null when cleared
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
public fun <T> FormatDropdownField(
    selected: T?,
    stringFormat: @Composable (T) -> String,
    label: (@Composable () -> Unit)?,
    items: List<T>,
    onSelected: (T?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Menu open state is local to this field; every change requested by the box is accepted as is.
    var expanded by remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it },
    ) {
        // Shows an empty string when nothing is selected. menuAnchor ties the menu's position and
        // width to this field and makes a press on it toggle the menu.
        OutlinedTextField(
            value = selected?.let { stringFormat(it) } ?: "",
            onValueChange = {},
            modifier = modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
            readOnly = true,
            textStyle = MaterialTheme.typography.bodyLarge,
            label = label,
            trailingIcon = selected?.let {
                {
                    // The clear button exists only while a value is selected and reports null
                    // through onSelected.
                    IconButton(
                        onClick = { onSelected(null) },
                        content = ComposableSingletonsFormatDropdownField.`lambda-1`,
                    )
                }
            },
            singleLine = true,
        )
        // Closing by tapping outside the menu reports nothing and keeps the current selection.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // Picking any item, even the one already selected, reports it and closes the menu.
            items.forEach { item ->
                DropdownMenuItem(
                    text = { Text(stringFormat(item)) },
                    onClick = {
                        onSelected(item)
                        expanded = false
                    },
                )
            }
        }
    }
}
