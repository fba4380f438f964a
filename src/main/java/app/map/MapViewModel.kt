package app.map

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.session.store.SessionStore
import kotlinx.coroutines.launch
import md.familyapp.parent.data.api.ApiService
import md.familyapp.parent.data.model.AudioLimitResponse
import md.familyapp.parent.data.model.DeviceInfo
import md.familyapp.parent.data.model.GeofenceResponse
import md.familyapp.parent.data.model.LocationHistoryPoint
import md.familyapp.parent.data.model.RouteResponse
import retrofit2.HttpException
import util.TimestampParser
import java.util.Calendar
import java.util.concurrent.CancellationException
import java.util.regex.Pattern

class MapViewModel(
    val apiService: ApiService,
    val authPrefs: SessionStore
) : ViewModel() {

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    private val _deviceId = MutableLiveData<String?>()
    val deviceId: LiveData<String?> = _deviceId

    var connectionStatus: Pair<String, String>? = null

    companion object {
        /**
         * Извлекает поле "detail" из тела HTTP-ошибки; если его нет — возвращает [fallback].
         */
        internal fun parseErrorDetail(viewModel: MapViewModel, e: HttpException, fallback: String): String {
            // Reading the error body consumes it. With no response or no body the text is empty,
            // and the result falls back.
            val body = e.response()?.errorBody()?.string() ?: ""
            // This captures the first "detail" string value, so {"detail": "Not found"} gives "Not
            // found". A non-string detail, or one containing a quote, gives the fallback.
            val pattern = Pattern.compile("\"detail\"\\s*:\\s*\"([^\"]+)\"")
            val matcher = pattern.matcher(body)
            if (matcher.find()) {
                return matcher.group(1) ?: fallback
            }
            return fallback
        }

        /**
         * Начало текущих суток в миллисекундах. Новые сутки начинаются в 05:00.
         */
        internal fun dayStartMillis(): Long {
            val cal = Calendar.getInstance()
            cal.set(Calendar.HOUR_OF_DAY, 5)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            // Before 05:00 the day still belongs to yesterday. At 04:59 on the 10th, the result is
            // 05:00 on the 9th.
            if (cal.timeInMillis > System.currentTimeMillis()) {
                cal.add(Calendar.DAY_OF_YEAR, -1)
            }
            return cal.timeInMillis
        }

        /**
         * Начало дня со смещением: 0 = сегодня, -1 = вчера, 1 = завтра и т.д.
         * Новые сутки начинаются в [5:00].
         */
        internal fun dayStartMillisOffset(offset: Int): Long {
            val todayStart = dayStartMillis()
            return Calendar.getInstance().apply {
                timeInMillis = todayStart
                // This steps whole calendar days from today's 05:00 start and then pins the time
                // back to 05:00:00.000. An offset of -1 gives 05:00 of the previous day.
                add(Calendar.DAY_OF_YEAR, offset)
                set(Calendar.HOUR_OF_DAY, 5)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        }

        /**
         * Возвращает номер текущего часа от начала суток, начиная с 1,
         * ограниченный диапазоном 1..48.
         * Новые сутки начинаются в [05:00].
         */
        internal fun hoursSinceDayStart(): Int {
            val cal = Calendar.getInstance()
            val now = cal.timeInMillis

            // Привязка слота к началу суток в 05:00
            cal.set(Calendar.HOUR_OF_DAY, 5)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            
            // This uses the same 05:00 boundary as dayStartMillis, computed inline.
            val dayStart = if (now >= cal.timeInMillis) {
                cal.timeInMillis
            } else {
                cal.timeInMillis - 24 * 60 * 60 * 1000L
            }

            // This counts whole hours since the day start, starting at 1. 05:00–05:59 gives 1, and
            // 04:30 the next morning gives 24.
            val slot = ((now - dayStart) / (60 * 60 * 1000L)).toInt() + 1
            return slot.coerceIn(1, 48)
        }
    }

    /** The day boundaries, as the route loaders read them from the viewmodel (see the companion). */
    fun dayStartMillis() = Companion.dayStartMillis()
    fun dayStartMillisOffset(offset: Int) = Companion.dayStartMillisOffset(offset)

    private val _dayRoute = MutableLiveData<List<LocationHistoryPoint>>()
    val dayRoute: LiveData<List<LocationHistoryPoint>> = _dayRoute

    private val _geofences = MutableLiveData<List<Any>>(emptyList<Any>())
    val geofences: LiveData<List<Any>> = _geofences

    private val _isRefreshing = MutableLiveData<Boolean>(false)

    private val _routeResponse = MutableLiveData<RouteResponse?>()
    val routeResponse: LiveData<RouteResponse?> = _routeResponse

    @JvmField val mutableAudioLimit = MutableLiveData<AudioLimitResponse?>()
    val audioLimit: LiveData<AudioLimitResponse?> = mutableAudioLimit

    private val _loadingState = MutableLiveData<Boolean>(false)
    val loadingState: LiveData<Boolean> = _loadingState

    private val _isTracking = MutableLiveData<Boolean>(true) // дефолт: трекинг включён
    val isTracking: LiveData<Boolean> = _isTracking

    private val _isConnected = MutableLiveData<Boolean>()
    val isConnected: LiveData<Boolean> = _isConnected

    private val _statusMessage = MutableLiveData<String?>()
    val statusMessage: LiveData<String?> = _statusMessage

    private val _routeState = MutableLiveData<RouteState?>(null)
    val routeState: LiveData<RouteState?> = _routeState

    val devices = MutableLiveData<List<DeviceInfo>>()
    /** Yesterday's route: the child it belongs to and the server's answer. */
    var lastRoute: Pair<String, RouteResponse>? = null
    val diagnosticsHint = MutableLiveData<String?>()
    val historyPoints = MutableLiveData<List<LocationHistoryPoint>>()
    val hasHistory = MutableLiveData<Boolean>()


    /**
     * Возвращает пару (статус, сообщение); при ошибке — статус "no_internet".
     */
    suspend fun checkConnection(deviceId: String): Pair<String, String> {
        return try {
            val resp = apiService.connectionStatus(deviceId)
            val status = resp.status
            val message = resp.message
            // An empty server message is replaced by the default text, so the returned message is
            // never empty.
            Pair(
                status,
                if (message.isEmpty()) "Нет связи с телефоном ребёнка" else message
            )
        } catch (e: Exception) {
            // Every exception is caught here, so callers always receive a pair and never an
            // exception.
            Log.e("MapVM", "checkConnection error: ${e.message}")
            Pair(
                "no_internet",
                "Нет связи с телефоном ребёнка"
            )
        }
    }

    /**
     * Подгружает геозоны устройства; при ошибке возвращает пустой список.
     */
    suspend fun fetchGeofences(deviceId: String): List<GeofenceResponse> {
        return try {
            apiService.getGeofences(deviceId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Failures are silent, so an empty list looks the same as a device with no geofences.
            emptyList()
        }
    }

    /**
     * Загрузка геозон и истории локаций устройства.
     */
    fun loadDeviceData(deviceId: String) {
        viewModelScope.launch {
            val geofences = fetchGeofences(deviceId)
            // Geofences are published before history is requested, so a history failure leaves
            // them in place.
            _geofences.value = geofences
            // The "sound around" limit reloads with the rest, so MapPollingTask's countdown is corrected from the server.
            mutableAudioLimit.value = runCatching { apiService.getAudioLimit(deviceId) }.getOrNull() ?: mutableAudioLimit.value
            try {
                val history = loadLocationHistory(deviceId)
                _dayRoute.value = history
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Already logged by loadLocationHistory; the day route keeps its last value.
            }
        }
    }

    /**
     * Возвращает список точек маршрута, отфильтрованных по текущему дню:
     * только точки с собственным timestamp не раньше начала суток.
     */
    suspend fun loadLocationHistory(deviceId: String): List<LocationHistoryPoint> {
        val from = MapViewModel.Companion.dayStartMillis()
        return try {
            val raw = apiService.getLocationHistory(
                deviceId,
                2000,
                hoursSinceDayStart(),
                from,
                null
            )
            // Клиентский фильтр: только точки с ts >= начало дня.
            // Точки с неразбираемым ts остаются.
            val filtered = raw.filter { point ->
                val ms = TimestampParser.parseMillis(point.ts) ?: Long.MAX_VALUE
                ms >= from
            }
            filtered
        } catch (e: CancellationException) {
            throw e // не логировать отмену корутины
        } catch (e: Exception) {
            Log.e("MapVM", "Маршрут дня не загружен", e)
            // Unlike fetchRoute, this rethrows errors to the caller after logging them.
            throw e
        }
    }

    /**
     * Запрашивает с бэкенда маршрут устройства для указанного времени.
     * При ошибке возвращает null.
     */
    suspend fun fetchRoute(deviceId: String, timestamp: Long): RouteResponse? {
        return try {
            apiService.getRoute(deviceId, timestamp, null)
        } catch (e: CancellationException) {
            throw e // не логировать отмену корутины
        } catch (e: Exception) {
            Log.w("MapVM", "Серверный маршрут недоступен: ${e.message}")
            null
        }
    }

    suspend fun loadGeofences() { _geofences.value = fetchGeofences(_deviceId.value ?: return) }

    /** Failures are swallowed, as for wakeChild. */
    suspend fun createGeofence(deviceId: String, name: String, lat: Double, lon: Double, radius: Double, zoneType: String, icon: String) {
        try {
            apiService.createGeofence(deviceId, GeofenceResponse(name = name, latitude = lat, longitude = lon, radiusMeters = radius, zoneType = zoneType, icon = icon))
        } catch (_: Exception) {
        }
    }

    suspend fun ringDevice(childId: String) {
        try {
            apiService.ringDevice(childId)
        } catch (_: Exception) {
        }
    }

    fun selectDevice(deviceId: String) {
        _deviceId.value = deviceId
        _isRefreshing.value = false
        // This is cleared so no status from the previous device is read until the new check
        // completes.
        connectionStatus = null
        _geofences.value = emptyList()
        // при смене устройства обязательно перезапрашиваем актуальное состояние
        viewModelScope.launch {
            connectionStatus = checkConnection(deviceId)
                .takeIf { deviceId == _deviceId.value } ?: connectionStatus
        }
    }

    /**
     * Загружает маршрут за день со смещением [dayOffset] относительно сегодняшнего.
     */
    fun loadRouteForDay(dayOffset: Int, deviceId: String) {
        viewModelScope.launch {
            // This requests the route at 05:00 of the chosen day. A failed request publishes null.
            _routeResponse.value = fetchRoute(deviceId, dayStartMillisOffset(dayOffset))
        }
    }
}
