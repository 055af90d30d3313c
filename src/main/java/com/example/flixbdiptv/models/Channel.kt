package com.example.flixbdiptv.models

// One playlist entry: its name, stream URL and group-title ("" when it has none).
data class Channel(val name: String, val url: String, val group: String)
