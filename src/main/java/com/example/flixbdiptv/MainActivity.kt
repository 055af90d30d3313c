/*
 * Builds a TV-style Compose screen that reads M3U playlists, groups their channels into rows and
 * lets the user browse them beside a sidebar that opens and closes. MainScreen keeps all screen
 * state in remembered MutableState values. loadPlaylists fills the flat channel list and the
 * grouped rows off the main thread, then clears the loading flag, after which the rows shown are
 * recomputed from the menu, the search query and the favourite set. Favourites are channel URLs
 * kept in a private SharedPreferences string set that is rewritten on each long press. Focus and
 * the sidebar drive each other: focusing a card hides the sidebar, moving left past a row's first
 * card shows it again, and each time it opens, focus returns to HOME.
 */
package com.example.flixbdiptv

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.example.flixbdiptv.models.Channel
import com.example.flixbdiptv.ui.theme.FLIXBDIPTVTheme
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.cos
import kotlin.math.sin

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // OnCreateContent(this) returns a composable function, and the trailing call invokes it at
        // once inside the theme.
        setContent { FLIXBDIPTVTheme { OnCreateContent(this)() } }
    }

    /**
     * Draws one channel as a white card that grows to 1.1 times its size with a white border when
     * focused; gaining focus calls onFocus, and a long press calls onLongClick, which toggles the
     * favourite in MainScreen.
     */
    @Composable
    fun ChannelCard(channel: Channel, isFavorite: Boolean, onLongClick: () -> Unit, onFocus: () -> Unit, onClick: () -> Unit) {
        Surface(
            onClick = onClick,
            // Card size
            modifier = Modifier.width(380.dp).height(160.dp).onFocusChanged {
                // onFocusChanged also fires when focus is lost, so only a gain is reported.
                if (it.isFocused) onFocus()
            },
            onLongClick = onLongClick,
            shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(6.dp)),
            colors = ClickableSurfaceDefaults.colors(containerColor = Color.White, focusedContainerColor = Color.White),
            border = ClickableSurfaceDefaults.border(focusedBorder = Border(BorderStroke(5.dp, Color.White))),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.1f)
        ) {
            ChannelCardContent(channel, isFavorite)
        }
    }

    /**
     * onResult gets the typed text, which may be empty, only when Search is pressed, and Cancel
     * does nothing; in MainScreen an empty entry clears the query but still hides the sidebar.
     */
    private fun showSearchDialog(onResult: (String) -> Unit) {
        val input = EditText(this).apply { hint = "Search channel name..." }
        AlertDialog.Builder(this).setTitle("Search").setView(input)
            .setPositiveButton("Search") { _, _ -> onResult(input.text.toString()) }
            .setNegativeButton("Cancel", null).show()
    }

    @Composable
    fun MainScreen() {
        val context = LocalContext.current
        // Every channel from every playlist, kept flat so that search and favourites can look
        // across all groups.
        val allChannels = remember { mutableStateOf<List<Channel>>(listOf()) }
        // Rows as name-to-channels pairs, replaced as a whole by loadPlaylists.
        val categories = remember { mutableStateOf<List<Pair<String, List<Channel>>>>(listOf()) }
        val isLoading = remember { mutableStateOf(true) }
        val selectedMenu = remember { mutableStateOf("HOME") }
        val sidebarVisible = remember { mutableStateOf(true) }
        val searchQuery = remember { mutableStateOf("") }
        val showExitToast = remember { mutableStateOf(false) }
        // Starts at 0, so the first press measures against the epoch, is far past 2000 ms and can
        // only show the toast.
        val lastBackPressTime = remember { mutableStateOf(0L) }
        val focusRequester = remember { FocusRequester() }
        val prefs = remember { context.getSharedPreferences("fav_prefs", Context.MODE_PRIVATE) }
        // Holds channel URLs; each toggle builds a fresh set, so Compose sees a new value and the
        // set returned by SharedPreferences is never edited in place.
        val favorites = remember { mutableStateOf(prefs.getStringSet("favorites", emptySet()) ?: emptySet()) }
        // The intent extra, when present, replaces the default playlist; the list holds one URL
        // even though loadPlaylists accepts many.
        val playlistUrls = remember { listOf(intent.getStringExtra("playlist_url") ?: "https://playlist-host.example/Live-tv.m3u") }

        // Keyed on Unit, so the load runs once when MainScreen enters composition and not on each
        // recomposition.
        LaunchedEffect(Unit) {
            loadPlaylists(playlistUrls, allChannels, categories, isLoading)
        }

        // Each press undoes one thing, in this order: show a hidden sidebar, clear a search,
        // return to HOME, and only then the timed double press to exit.
        BackHandler {
            when {
                !sidebarVisible.value -> sidebarVisible.value = true
                searchQuery.value.isNotEmpty() -> searchQuery.value = ""
                selectedMenu.value != "HOME" -> selectedMenu.value = "HOME"
                else -> {
                    val now = System.currentTimeMillis()
                    // A second press within 2000 ms of the first finishes the activity. A press at
                    // 2500 ms after the first only records a new time and shows the toast again.
                    if (now - lastBackPressTime.value < 2000) { finish() }
                    else { lastBackPressTime.value = now; showExitToast.value = true }
                }
            }
        }

        // Restarts whenever the flag changes; when it turns true the toast hides after 2 s, and a
        // change during the wait cancels it.
        LaunchedEffect(showExitToast.value) {
            hideExitToastAfterDelay(showExitToast)
        }

        // Reading these here makes them keys of the remember below, so the rows are rebuilt only
        // when one of them changes.
        val currentMenu = selectedMenu.value
        val groupedCategories = categories.value
        val favs = favorites.value
        val query = searchQuery.value

        // A search overrides the menu: the query "news" gives one "Search Results" row with every
        // channel whose name contains "news" in any case.
        val displayedCategories = remember(currentMenu, groupedCategories, favs, query) {
            if (query.isNotEmpty()) {
                listOf("Search Results" to allChannels.value.filter { it.name.contains(query, ignoreCase = true) })
            } else {
                // Menus filter by row name: "TV SERIES" keeps rows whose name holds SERIES or TV,
                // GENRE drops only the "All Channels" row, and COUNTRY and MY ACCOUNT fall to the
                // else branch and show every row.
                when (currentMenu) {
                    "TV SERIES" -> groupedCategories.filter { it.first.contains("SERIES", ignoreCase = true) || it.first.contains("TV", ignoreCase = true) }
                    "HOME",
                    "LIVE TV" -> groupedCategories
                    "GENRE" -> groupedCategories.filter { it.first != "All Channels" }
                    "MOVIE" -> groupedCategories.filter { it.first.contains("MOVIE", ignoreCase = true) }
                    "FAVOURITE" -> {
                        // Favourites match by URL, so every channel sharing a saved URL appears;
                        // with none saved there are no rows and the "no channels" message shows.
                        val favList = allChannels.value.filter { favs.contains(it.url) }
                        if (favList.isNotEmpty()) listOf("My Favorites" to favList) else emptyList()
                    }
                    else -> groupedCategories
                }
            }
        }

        Box(modifier = Modifier.fillMaxSize()) {
            Row(modifier = Modifier.fillMaxSize()) {
                AnimatedVisibility(
                    visible = sidebarVisible.value,
                    enter = expandHorizontally(expandFrom = Alignment.Start),
                    exit = shrinkHorizontally(shrinkTowards = Alignment.Start)
                ) {
                    // Picking a menu item clears any search and hides the sidebar so focus can
                    // move on to the cards.
                    Sidebar(selectedMenu.value, focusRequester, { selectedMenu.value = it; searchQuery.value = ""; sidebarVisible.value = false }, {
                        showSearchDialog { query -> searchQuery.value = query; sidebarVisible.value = false }
                    })
                }
                // weight gives the content the remaining width, which grows as the sidebar
                // shrinks.
                Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    Column(modifier = Modifier.fillMaxSize()) {
                        Header()
                        // Rows are composed only after loading ends; until then the spinner below
                        // covers the area.
                        if (!isLoading.value) {
                            HomeScreenContent(displayedCategories, favs,
                                onToggleFavorite = { channel ->
                                    val newFavs = favorites.value.toMutableSet()
                                    if (newFavs.contains(channel.url)) newFavs.remove(channel.url) else newFavs.add(channel.url)
                                    favorites.value = newFavs
                                    prefs.edit().putStringSet("favorites", newFavs).apply()
                                },
                                onFocusCard = { if (sidebarVisible.value) sidebarVisible.value = false },
                                onShowSidebar = { if (!sidebarVisible.value) sidebarVisible.value = true }
                            )
                        }
                    }
                    if (isLoading.value) Box(modifier = Modifier.fillMaxSize().padding(bottom = 60.dp), contentAlignment = Alignment.Center) { LoadingAnimation() }
                }
            }
            // Drawn over the whole screen, bottom-centred, sliding in from below its own height.
            AnimatedVisibility(
                visible = showExitToast.value,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 40.dp),
                enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
                exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
            ) {
                ExitToastMessage()
            }
        }

        // ফোকাস সাইডবারে ফিরিয়ে আনার লজিক
        LaunchedEffect(sidebarVisible.value) { 
            // Keyed on visibility, so it runs each time the sidebar opens; the run on hiding does
            // nothing.
            restoreSidebarFocus(focusRequester, sidebarVisible)
        }
    }

    /**
     * rotation sweeps 0 to 360 linearly every 5 s, and step snaps it down to a multiple of 45, so
     * the ring jumps once every 625 ms; at rotation 100, 100 / 45 = 2.22 truncates to 2, giving 90
     * degrees.
     */
    @Composable
    fun LoadingAnimation() {
        val infiniteTransition = rememberInfiniteTransition(label = "loading")
        val rotation by infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(5000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
            label = "rotation"
        )

        // ৪৫ ডিগ্রি স্টেপ ইফেক্ট: ঘড়ির কাঁটার মতো টিক টিক করে ঘুরবে
        // 360 / 8 = 45 degrees per step
        val step = (rotation / 45f).toInt() * 45f

        Box(modifier = Modifier.wrapContentSize(), contentAlignment = Alignment.Center) {
            Canvas(
                modifier = Modifier
                    .size(70.dp)
                    .graphicsLayer { rotationZ = step }
            ) {
                val radius = 26.dp.toPx()
                val dotColor = Color(0xFF25B09B)
                val baseRadius = 3.dp.toPx()

                for (i in 0 until 8) {
                    // ৮টি বিন্দু, প্রতিটি ৪৫ ডিগ্রি অন্তরে
                    val angleDegree = i * 45f
                    val angleRad = Math.toRadians(angleDegree.toDouble()).toFloat()

                    // Angle 0 lies to the right of centre, and because screen y grows downward,
                    // larger angles go clockwise.
                    val x = center.x + cos(angleRad) * radius
                    val y = center.y + sin(angleRad) * radius

                    // Dots 0 to 6 grow by 0.6 dp each, from 3 dp to 6.6 dp, while dot 7 returns to
                    // 3 dp, the same as dot 0.
                    val dotRadius = baseRadius + if (i == 7) 0.dp.toPx() else (i * 0.6f).dp.toPx()

                    drawCircle(
                        color = dotColor,
                        radius = dotRadius,
                        center = Offset(x, y)
                    )
                }
            }
        }
    }

    /**
     * The item strings are what onSelect passes to MainScreen, so they must match the menu names
     * its when checks; only index 0, HOME, gets the focus requester, so restored focus always
     * lands there.
     */
    @Composable
    fun Sidebar(selected: String, focusRequester: FocusRequester, onSelect: (String) -> Unit, onSearchClick: () -> Unit) {
        val items = listOf("HOME", "LIVE TV", "MOVIE", "TV SERIES", "GENRE", "COUNTRY", "FAVOURITE", "MY ACCOUNT")
        Column(modifier = Modifier.width(220.dp).fillMaxHeight().background(Color.Black).padding(vertical = 30.dp)) {
            Box(modifier = Modifier.padding(start = 30.dp, bottom = 50.dp).size(55.dp).background(color = Color(0xFFFF4336), shape = CircleShape).clickable { onSearchClick() }, contentAlignment = Alignment.Center) {
                Icon(imageVector = Icons.Default.Search, contentDescription = "Search", modifier = Modifier.size(30.dp), tint = Color.White)
            }
            items.forEachIndexed { index, item ->
                val isFocused = remember { mutableStateOf(false) }
                // Transparent colours and a scale of 1.0 keep the Surface itself unchanged on
                // focus or press, while isFocused is handed on to the item content.
                Surface(onClick = { onSelect(item) }, modifier = Modifier.fillMaxWidth().then(if (index == 0) Modifier.focusRequester(focusRequester) else Modifier).onFocusChanged { isFocused.value = it.isFocused }, colors = ClickableSurfaceDefaults.colors(containerColor = Color.Transparent, focusedContainerColor = Color.Transparent, pressedContainerColor = Color.Transparent), scale = ClickableSurfaceDefaults.scale(focusedScale = 1.0f)) {
                    with(SidebarItemContent(item, selected, isFocused)) { invoke() }
                }
            }
        }
    }

    /**
     * Places the "OTT TV" title at the top right, above the rows.
     */
    @Composable
fun Header() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 30.dp, vertical = 24.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = "OTT TV",
            color = Color.White,
            fontSize = 32.sp,
            fontWeight = FontWeight.Light,
            letterSpacing = 2.sp
        )
    }
}

    /**
     * Each row is keyed by its name, so a row keeps its scroll and focus state when the list of
     * rows changes.
     */
    @Composable
    fun HomeScreenContent(categories: List<Pair<String, List<Channel>>>, favoriteUrls: Set<String>, onToggleFavorite: (Channel) -> Unit, onFocusCard: () -> Unit, onShowSidebar: () -> Unit) {
        // An empty list shows a centred message in place of rows.
        if (categories.isEmpty()) Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Sorry, no channels found", color = Color.Gray, fontSize = 20.sp) }
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 60.dp)) {
            items(count = categories.size, key = { categories[it].first }) { index ->
                ChannelRow(categories[index].first, categories[index].second, favoriteUrls, onToggleFavorite, onFocusCard, onShowSidebar)
            }
        }
    }

    /**
     * The title "news" is shown as "NEWS ( CHANNELS )"; the row opens with the start spot and then
     * one card per channel.
     */
    @Composable
    fun ChannelRow(title: String, channels: List<Channel>, favoriteUrls: Set<String>, onToggleFavorite: (Channel) -> Unit, onFocusCard: () -> Unit, onShowSidebar: () -> Unit) {
        Column(modifier = Modifier.padding(top = 30.dp)) {
            val displayTitle = "${title.uppercase()} ( CHANNELS )"
            Text(text = displayTitle, color = Color.Gray, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 30.dp, vertical = 12.dp))
            LazyRow(contentPadding = PaddingValues(start = 30.dp, end = 30.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                item { ChannelRowStart(onShowSidebar) }
                // Keys use the same url-plus-name string that loadPlaylists removes duplicates by.
                items(count = channels.size, key = { channels[it].url + channels[it].name }) { index ->
                    ChannelCard(channel = channels[index], isFavorite = favoriteUrls.contains(channels[index].url), onLongClick = { onToggleFavorite(channels[index]) }, onFocus = onFocusCard, onClick = {})
                }
            }
        }
    }

    // Reads each URL as an M3U playlist off the main thread, skipping a URL that fails. Rows:
    // "All Channels" first, then one per group-title in the order the playlists first name it.
    suspend fun loadPlaylists(urls: List<String>, allChannels: MutableState<List<Channel>>, categories: MutableState<List<Pair<String, List<Channel>>>>, isLoading: MutableState<Boolean>) {
        val channels = withContext(Dispatchers.IO) {
            urls.flatMap { url ->
                var info: String? = null
                // A fetch or read that fails becomes an empty list, so one bad URL adds no
                // channels and does not stop the rest.
                runCatching { URL(url).readText().lines() }.getOrDefault(emptyList()).map { it.trim() }.mapNotNull { line ->
                    when {
                        // The EXTINF line is held until its URL line arrives and emits nothing
                        // itself.
                        line.startsWith("#EXTINF") -> { info = line; null }
                        // Blank lines and other directives are skipped while the pending EXTINF is
                        // kept, so a directive between an EXTINF and its URL does not break the
                        // pairing.
                        line.isEmpty() || line.startsWith("#") -> null
                        else -> info?.let { extinf ->
                            // The name follows the first comma outside the quoted attributes.
                            val name = extinf.replaceFirst(Regex("^([^\",]|\"[^\"]*\")*,"), "").trim()
                            // The URL line becomes a channel only while an EXTINF is pending, and
                            // info is then cleared, so a second URL without its own EXTINF is
                            // dropped; a missing group-title gives "".
                            Channel(name, line, Regex("group-title=\"([^\"]*)\"").find(extinf)?.groupValues?.get(1) ?: "")
                        }.also { info = null }
                    }
                }
            }.distinctBy { it.url + it.name }
        }
        allChannels.value = channels
        // groupBy keeps the order in which groups are first seen: groups News, Sports, News and ""
        // give All Channels (4), News (2) and Sports (1), and the ungrouped channel appears only
        // under All Channels.
        categories.value = if (channels.isEmpty()) emptyList() else listOf("All Channels" to channels) + channels.filter { it.group.isNotEmpty() }.groupBy { it.group }.toList()
        // Cleared only after both lists are set, so the rows never compose from a half-filled
        // state.
        isLoading.value = false
    }

    /**
     * Centres the name and adds a red label at the top right only for favourites.
     */
    @Composable
    fun ChannelCardContent(channel: Channel, isFavorite: Boolean) {
        Box(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            Text(text = channel.name, color = Color(0xFF141414), fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.Center))
            if (isFavorite) Text(text = "★ FAVOURITE", color = Color(0xFFFF4336), fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.TopEnd))
        }
    }

    // A focusable spot before a row's first card: moving left onto it brings the sidebar back. Focus
    // that lands on it otherwise, as when the sidebar hides, leaves the sidebar hidden.
    @Composable
    fun ChannelRowStart(onShowSidebar: () -> Unit) {
        // onEnter runs as focus enters the group, and only a move to the left shows the sidebar.
        Box(modifier = Modifier.focusProperties { onEnter = { if (requestedFocusDirection == FocusDirection.Left) onShowSidebar() } }.focusGroup()) {
            // This 1 dp wide box is the real focus target; its 160 dp height matches the cards.
            Box(modifier = Modifier.size(1.dp, 160.dp).focusable())
        }
    }

    @Composable
    fun ExitToastMessage() {
        Box(modifier = Modifier.background(Color(0xFF2B2B2B), RoundedCornerShape(24.dp)).padding(horizontal = 28.dp, vertical = 14.dp)) {
            Text(text = "Press BACK again to exit", color = Color.White, fontSize = 18.sp)
        }
    }

    suspend fun hideExitToastAfterDelay(showExitToast: MutableState<Boolean>) {
        // Acts only when the flag is true, so the effect's run after the flag turns false does
        // nothing.
        if (showExitToast.value) { delay(2000); showExitToast.value = false }
    }

    // Focus goes to HOME once the sidebar's enter animation has laid it out.
    suspend fun restoreSidebarFocus(focusRequester: FocusRequester, sidebarVisible: MutableState<Boolean>) {
        // runCatching keeps a failed request, as when HOME is not yet attached, from throwing out
        // of the effect.
        if (sidebarVisible.value) { delay(300); runCatching { focusRequester.requestFocus() } }
    }
}
