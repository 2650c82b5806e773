/*
 * Draws a BasicTextField inside Material's outlined decoration box. The caller sets the padding,
 * and the outline and a clear button can each be switched on or off. The text is held by the
 * caller: this field only reports changes through onValueChange, including the clear button's
 * reset to an empty string. A single interaction source links the text field to both the
 * decoration box and the outline container.
 */
package ua.obvolor.table.component

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Paddings of [TableTextField].
 */
public object TableTextFieldDefaults {
    /**
     * The smaller padding that fits a field into a compact row, such as the fast-filter row.
     */
    public fun reducedContentPadding(): PaddingValues = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
}

/**
 * The outlined text field of the table's filters, which can be drawn with a [fullPadding] of its
 * own and without its border.
 *
 * @param enableClearIcon shows an icon that empties the text while there is some
 * @param trailingIcon drawn after the clear icon
 * @param showBorder draws the outline; without it the field blends into its cell
 */
@Composable
public fun TableTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = LocalTextStyle.current,
    placeholder: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    isError: Boolean = false,
    singleLine: Boolean = true,
    readOnly: Boolean = false,
    enableClearIcon: Boolean = false,
    showBorder: Boolean = true,
    fullPadding: PaddingValues = OutlinedTextFieldDefaults.contentPadding(),
) {
    // Remembered and shared by the text field, the decoration box and the container, so focus and
    // hover on the text show up in the placeholder and the outline.
    val interactionSource = remember { MutableInteractionSource() }
    // The clear icon appears only when enabled and only while there is text. Emptying the text
    // hides it again.
    val showClearIcon = enableClearIcon && value.isNotEmpty()
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        readOnly = readOnly,
        textStyle = textStyle.copy(color = textStyle.color.takeOrElse { MaterialTheme.colorScheme.onSurface }),
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        interactionSource = interactionSource,
        singleLine = singleLine,
        decorationBox = { innerTextField ->
            OutlinedTextFieldDefaults.DecorationBox(
                value = value,
                innerTextField = innerTextField,
                enabled = true,
                singleLine = singleLine,
                visualTransformation = VisualTransformation.None,
                interactionSource = interactionSource,
                isError = isError,
                placeholder = placeholder,
                trailingIcon = if (showClearIcon || trailingIcon != null) {
                    {
                        // When both icons are present, the clear icon comes first and the caller's
                        // trailing icon follows it in the same row.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            if (showClearIcon) {
                                // Clearing goes through onValueChange, so the text becomes empty
                                // only once the caller stores the new value.
                                IconButton(onClick = { onValueChange("") }) {
                                    Icon(Icons.Default.Close, contentDescription = null)
                                }
                            }
                            trailingIcon?.invoke()
                        }
                    }
                } else {
                    // With neither icon, the trailing slot is left empty.
                    null
                },
                contentPadding = fullPadding,
                container = {
                    if (showBorder) {
                        // Without showBorder no container is drawn, so only the padding and the
                        // text remain.
                        OutlinedTextFieldDefaults.Container(
                            enabled = true,
                            isError = isError,
                            interactionSource = interactionSource,
                        )
                    }
                },
            )
        },
    )
}
