package app.map

import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONObject

/** Live events from the location socket (LocationWsService) to the open map. */
object LiveEventBus {
    val LIVE_EVENTS = MutableSharedFlow<JSONObject>(extraBufferCapacity = 64)
}
