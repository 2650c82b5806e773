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
import ua.obvolor.table.strings.StringProvider

@Composable
public fun <E : Enum<E>> FormatColorField(
    color: Color?,
    label: String,
    onClick: (color: Color?) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    strings: StringProvider,
) {
    // Dialog visibility is local to this composable and survives recomposition, but not leaving
    // the composition.
    var show by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }

    // A released press on the read-only field opens the color picker
    if (enabled) {
        // Collection runs only while enabled, so a disabled field never opens the dialog.
        interactionSource.interactions.collectAsEffect { interaction ->
            if (interaction is PressInteraction.Release) {
                show = true
            }
        }
    }

    // The field is disabled so it cannot take text focus, but its shared interactionSource still
    // delivers the presses that open the picker.
    OutlinedTextField(
        value = label,
        enabled = false,
        onValueChange = { /* NO OP*/ },
        readOnly = true,
        textStyle = MaterialTheme.typography.bodyLarge,
        leadingIcon = color
            ?.let { selected ->
                {
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .background(selected),
                    )
                }
            },
        trailingIcon = color
            ?.let {
                {
                    // Passing null clears the selection. The button is only present when a color
                    // is set, so clearing an empty field is never offered.
                    IconButton(onClick = { onClick.invoke(null) }) { }
                }
            },
        modifier = modifier,
        singleLine = true,
        interactionSource = interactionSource,
    )

    if (show) {
        // Color.Unspecified stands in for "no color" while the dialog is open; on confirm it is
        // mapped back to null, so picking it reports a cleared color rather than a sentinel value.
        ColorPickerDialog(
            color = color ?: Color.Unspecified,
            onDismissRequest = {
                show = false
            },
            onConfirm = {
                onClick.invoke(it.takeIf { it != Color.Unspecified })
                show = false
            },
            strings = strings,
        )
    }
}
