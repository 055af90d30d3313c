/*
 * Renders the activity's MainScreen inside a full-screen surface with a fixed dark background. An
 * instance is called like a composable function through its invoke operator.
 */
package com.example.flixbdiptv

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults

class OnCreateContent(private val activity: MainActivity) {


    @Composable
    operator fun invoke() {

        // RectangleShape keeps the corners square, so the 0xFF141414 background fills the whole
        // window.
        Surface(
            modifier = Modifier.fillMaxSize(),
            shape = RectangleShape,
            colors = SurfaceDefaults.colors(
                containerColor = Color(0xFF141414)
            )


        ) {
            activity.MainScreen()
        }


    }
}
