/*
 * Holds one shared composable that draws a rounded check icon with no content description.
 */
package ua.obvolor.table.format.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsColorPickerDialog {
  val `lambda-1`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Rounded.Check, contentDescription = null)
  }
}
