package billing

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.db.DatabaseFunction
import app.event.EventConfig
import app.event.EventMetadata
import app.event.EventRecord
import app.event.EventStore
import app.event.EventTask
import app.event.error.ErrorCode
import app.event.priority.Priority
import app.event.query.EventPayloadBuilder
import app.event.query.EventQuery
import app.event.session.EventSession
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.QueryProductDetailsResult
import kotlinx.coroutines.CompletableDeferred

/**
 * One class serves three roles, picked by which interface method is called, and target and
 * argument are cast differently in each role. taskType is read only by execute.
 */
class BillingTask(
    val taskType: Int,
    val target: Any,
    val argument: Any,
) : ProductDetailsResponseListener,
    DatabaseFunction, EventTask {
    /**
     * Response code 0 is BillingResponseCode.OK. Any other code is logged with the product type
     * from argument and completes the deferred with an empty list, so the awaiting caller always
     * resumes and simply gets no products.
     */
    override fun onProductDetailsResponse(result: BillingResult, queryResult: QueryProductDetailsResult) {
        var func: CompletableDeferred<List<ProductDetails>> = target as CompletableDeferred<List<ProductDetails>>
        var responseCode: Int = result.responseCode
        var productDetails: List<ProductDetails>
        if (responseCode == 0) {
            productDetails = queryResult.productDetailsList
            func.complete(productDetails)
            return
        } else {
            responseCode = result.responseCode
            var debugMessage: String = result.debugMessage
            val typeStr: String = argument as String
            val TAG: String = "BillingManager"
            Log.w(TAG, "queryProductDetails($typeStr): $responseCode $debugMessage")
            func.complete(emptyList())
            return
        }
    }

    /**
     * First takes up to config.limit events of the requested priority, then tops up from the other
     * priorities in enum order. Example: with a limit of 10 and 6 hits, the next priority is asked
     * for at most 4.
     */
    override fun apply(obj: Any): Any {
        val database: SQLiteDatabase = obj as SQLiteDatabase
        val eventStore: EventStore = target as EventStore
        val config: EventConfig = eventStore.config
        val limit: Int = config.limit
        val query: EventQuery = argument as EventQuery
        val events: MutableList<EventRecord> = eventStore.queryEvents(database, query, limit)
        // Добираем события остальных приоритетов, пока не достигнут лимит
        val priorities: Array<Priority> = Priority.values()
        val priorityCount: Int = priorities.size
        var priorityIndex: Int = 0
        while (priorityIndex < priorityCount) {
            val priority: Priority? = priorities[priorityIndex]
            // The requested priority was already queried above, so it is skipped here.
            if (priority != query.priority) {
                val size: Int = events.size
                val remaining: Int = config.limit - size
                // Once the list is full, every later priority is skipped.
                if (remaining <= 0) {
                    break
                }
                val fallbackBuilder = EventQuery.builder()
                fallbackBuilder.setName(query.name)
                if (priority == null) {
                    throw NullPointerException("Null priority")
                }
                fallbackBuilder.priority = priority
                // The fallback query keeps the name and since of the original query and changes
                // only the priority.
                fallbackBuilder.since = query.since
                val fallbackQuery: EventQuery = fallbackBuilder.build()
                val fallbackEvents: MutableList<EventRecord> =
                    eventStore.queryEvents(database, fallbackQuery, remaining)
                events.addAll(fallbackEvents)
            }
            ++priorityIndex
        }
        val rawMetadata: MutableMap<Long, MutableSet<EventMetadata>> = HashMap<Long, MutableSet<EventMetadata>>()
        val metaIds: StringBuilder = StringBuilder()
        // Builds a where clause such as "event_id IN (4,7)" from the numeric ids of all collected
        // events.
        metaIds.append("event_id").append(" IN (")
        val eventCount: Int = events.size
        var eventIndex: Int = 0
        while (eventIndex < eventCount) {
            val record: EventRecord = events[eventIndex]
            val id: Long = record.id
            metaIds.append(id)
            // A comma goes between ids but not after the last one.
            if (eventIndex < events.size - 1) {
                metaIds.append(',')
            }
            ++eventIndex
        }
        metaIds.append(')')
        val metaQuery: Cursor =
            database.query(
                "event_metadata",
                arrayOf("event_id", "name", "value"),
                metaIds.toString(),
                null as Array<String?>?,
                null,
                null,
                null,
            )
        // finally closes the cursor even if reading a row throws.
        try {
            while (metaQuery.moveToNext()) {
                val metaEventId: Long = metaQuery.getLong(0)
                // Metadata rows are grouped per event id, and a set is created on the first row
                // for that id.
                var metaSet: MutableSet<EventMetadata>? = rawMetadata[metaEventId]
                if (metaSet == null) {
                    metaSet = HashSet<EventMetadata>()
                    rawMetadata[metaEventId] = metaSet
                }
                val key: String = metaQuery.getString(1)
                val value: String = metaQuery.getString(2)
                metaSet.add(EventMetadata(key, value))
            }
        } finally {
            metaQuery.close()
        }
        // Дописываем метаданные в события, у которых они есть
        val eventsIterator: MutableListIterator<EventRecord> = events.listIterator()
        while (eventsIterator.hasNext()) {
            val record: EventRecord = eventsIterator.next()
            // Events with no metadata rows stay in the list unchanged.
            if (rawMetadata.containsKey(record.id)) {
                val payloadBuilder: EventPayloadBuilder =
                    record.payload
                        .toBuilder()
                val recordId: Long = record.id
                val metaSet: MutableSet<EventMetadata> = rawMetadata[recordId] as MutableSet<EventMetadata>
                val metaIter: Iterator<EventMetadata> = metaSet.iterator()
                while (metaIter.hasNext()) {
                    val meta: EventMetadata = metaIter.next()
                    payloadBuilder.put(meta.name, meta.value)
                }
                /**
                 * The record is replaced in place through the iterator, so list order, id and type
                 * are kept.
                 */
                val enrichedEvent: EventRecord = EventRecord(recordId, record.type, payloadBuilder.build())
                eventsIterator.set(enrichedEvent)
            }
        }
        // The same list is returned, with the requested priority first and then the fallbacks in
        // enum order.
        return events
    }

    /**
     * Type 1 deletes the given events; any other type marks each map entry as failed.
     */
    override fun execute(): Any? {
        val eventSession: EventSession
        val store: EventStore
        when (taskType) {
            1 -> {
                eventSession = target as EventSession
                store = eventSession.store as EventStore
                val ids: Iterable<EventRecord> = argument as Iterable<EventRecord>
                val idIterator: Iterator<EventRecord> = ids.iterator()
                // With no events nothing is compiled, so no DELETE with an empty id list is ever
                // run.
                if (idIterator.hasNext()) {
                    val deleteSql: String = "DELETE FROM events WHERE _id in " + EventStore.joinIds(ids)
                    val db = store.database()
                    val statement = db.compileStatement(deleteSql)
                    statement.execute()
                }
                return null
            }
            else -> {
                eventSession = target as EventSession
                val failedIds: HashMap<String, Int> = argument as HashMap<String, Int>
                val entries: MutableSet<MutableMap.MutableEntry<String, Int>> = failedIds.entries
                val entryIterator: MutableIterator<MutableMap.MutableEntry<String, Int>> = entries.iterator()
                while (entryIterator.hasNext()) {
                    val entry: MutableMap.MutableEntry<String, Int> = entryIterator.next()
                    // The map value is the event id and the key is the payload string. Every entry
                    // gets the same error code.
                    val eventId: Long = (entry.value as Int).toLong()
                    val error: ErrorCode = ErrorCode.INVALID_PAYLOD
                    val payload: String = entry.key as String
                    (eventSession.errorStore as EventStore).markFailed(eventId, error, payload)
                }
                return null
            }
        }
    }
}
