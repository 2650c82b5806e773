/*
 * Holds one shared composable that draws a rounded close icon, labelled "Clear" for accessibility.
 */
package ua.obvolor.table.format.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsFormatDropdownField {
  val `lambda-1`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Rounded.Close,
      contentDescription = "Clear",
    )
  }
}
