/*
 * Shows a date filter as read-only text and lets the user pick a date in a dialog, converting
 * between LocalDate and the picker's epoch milliseconds. A remembered flag controls the dialog:
 * the calendar icon sets it, and each dialog button or dismissal resets it. Apply reports the
 * picked date, or null if none is picked, through onDateSelected, while the dialog's clear button
 * and the field's clear icon both call clearFilter.
 */
package ua.obvolor.table.filter.component.main.date

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.datetime.LocalDate
import ua.obvolor.table.component.TableTextField
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * Milliseconds in one day (24 × 60 × 60 × 1000), used to turn epoch days into picker millis and
 * back.
 */
private const val MILLIS_PER_DAY = 86_400_000L

/**
 * A read-only field that shows [selectedDate]; its calendar icon opens a date picker whose apply
 * button reports the picked date through [onDateSelected] and whose clear button, like the
 * field's clear icon, calls [clearFilter].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
public fun DateField(
    selectedDate: LocalDate?,
    onDateSelected: (LocalDate?) -> Unit,
    clearFilter: () -> Unit,
    strings: StringProvider,
    contentPadding: PaddingValues = OutlinedTextFieldDefaults.contentPadding(),
    showBorder: Boolean = true,
) {
    // Held across recompositions and not keyed on selectedDate, so only the icon and the dialog's
    // own paths change it.
    var showPicker by remember { mutableStateOf(false) }
    // Shows the date's toString form, or an empty string when no date is set.
    TableTextField(
        value = selectedDate?.toString().orEmpty(),
        // Only the clear icon edits the text.
        onValueChange = { clearFilter() },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(strings[UiString.FilterSelectOnePlaceholder], maxLines = 1) },
        trailingIcon = {
            IconButton(onClick = { showPicker = true }) {
                // Reuses the placeholder text as the icon's content description.
                Icon(Icons.Default.DateRange, contentDescription = strings[UiString.FilterSelectOnePlaceholder])
            }
        },
        readOnly = true,
        enableClearIcon = true,
        showBorder = showBorder,
        fullPadding = contentPadding,
    )
    // The picker state is created only while the dialog is open, so each opening starts from
    // selectedDate and not from an earlier unapplied pick.
    if (showPicker) {
        // The picker works in UTC milliseconds at the start of the day.
        val pickerState = rememberDatePickerState(
            initialSelectedDateMillis = selectedDate?.let { it.toEpochDays() * MILLIS_PER_DAY },
        )
        // Tapping outside or pressing back only closes the dialog and keeps the current date.
        // Apply divides with integer division, so any millis within a day map to that day:
        // 172,800,000 / 86,400,000 gives epoch day 2.
        DatePickerDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showPicker = false
                        val millis = pickerState.selectedDateMillis
                        onDateSelected(millis?.let { LocalDate.fromEpochDays(it / MILLIS_PER_DAY) })
                    },
                ) {
                    // With nothing selected, apply reports null through onDateSelected and does
                    // not call clearFilter.
                    Text(strings[UiString.FilterApply])
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showPicker = false
                        clearFilter()
                    },
                ) {
                    // This button clears the filter rather than cancelling; it closes the dialog
                    // first, as apply does.
                    Text(strings[UiString.FilterClear])
                }
            },
        ) {
            // Shares pickerState with the apply button, which reads selectedDateMillis when it is
            // clicked.
            DatePicker(state = pickerState)
        }
    }
}
