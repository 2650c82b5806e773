package ua.obvolor.table.format.component

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ua.obvolor.table.filter.component.collectAsEffect
import ua.obvolor.table.format.scrollbar.VerticalScrollbarRenderer
import ua.obvolor.table.strings.StringProvider

@Composable
public fun FormatColorField(
    color: Color?,
    label: String,
    onClick: (Color?) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    strings: StringProvider,
    scrollbarRenderer: VerticalScrollbarRenderer? = null,
) {
    // Dialog visibility lives here, so each field opens and closes its own picker independently.
    var show by remember { mutableStateOf(false) }

    // The same source is passed to the text field below; without sharing it, presses would never
    // reach this collector.
    val interactionSource = remember { MutableInteractionSource() }
    // The field is read-only, so a press on it opens the color picker
    if (enabled) {
        // Collection runs only while enabled, so a disabled field never opens the dialog.
        // Only a Release opens the picker, so a press that is dragged off or cancelled does not
        // open it.
        interactionSource.interactions.collectAsEffect {
            when (it) {
                is PressInteraction.Release -> {
                    show = true
                }
            }
        }
    }

    OutlinedTextField(
        value = label,
        onValueChange = {},
        modifier = modifier,
        readOnly = true,
        textStyle = MaterialTheme.typography.bodyLarge,
        leadingIcon = color?.let {
            {
                // The swatch and the clear button appear only when a color is set, so a null color
                // shows just the label.
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .background(it),
                )
            }
        },
        trailingIcon = color?.let {
            {
                // Clearing reports null straight to the caller without opening the dialog.
                // Passing null clears the selection. The button is only present when a color
                // is set, so clearing an empty field is never offered.
                IconButton(
                    onClick = { onClick(null) },
                    content = ComposableSingletonsFormatColorField.`lambda-1`,
                )
            }
        },
        singleLine = true,
        interactionSource = interactionSource,
    )

    // Null maps to Color.Unspecified for the dialog, and a picked Color.Unspecified maps back to
    // null, so "no color" round-trips as null to onClick.
    if (show) {
        ColorPickerDialog(
            color = color ?: Color.Unspecified,
            onDismiss = { show = false },
            onColorSelected = {
                onClick(if (it == Color.Unspecified) null else it)
                show = false
            },
            strings = strings,
            scrollbarRenderer = scrollbarRenderer,
        )
    }
}
