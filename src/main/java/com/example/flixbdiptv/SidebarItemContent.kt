/*
 * Draws one sidebar label inside a Box. The label is white and extra-bold when the shared focus
 * flag is true or the item equals the selected string, and grey and normal weight otherwise.
 */
package com.example.flixbdiptv

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

class SidebarItemContent(
    private val item: String,
    private val selected: String,
    private val isFocused : MutableState<Boolean>
) {
    @Composable
    operator fun BoxScope.invoke() {
        // Colour and weight use the same test, so item "News" with selected "News" stays
        // highlighted without focus. Reading isFocused.value here recomposes the label when the
        // flag changes.
        Text(
            text = item,
            modifier = Modifier.padding(horizontal = 30.dp, vertical = 15.dp),
            color = if (isFocused.value || selected == item) Color.White else Color.Gray,
            fontSize = 18.sp,
            fontWeight = if (isFocused.value || selected == item) FontWeight.ExtraBold else FontWeight.Normal
        )
    }


}
