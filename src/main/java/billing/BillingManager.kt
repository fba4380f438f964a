/*
 * Wraps a Play Billing client. It loads product details for subscription and one-time product IDs,
 * and sends each purchase the store reports to handlePurchase, whether it comes from a new
 * purchase flow or from a restore query. Purchased items are verified on a background coroutine
 * through the caller-supplied repository function, and one-time items are then consumed in
 * verifyAndConsume. Callers must set repository before purchases arrive, or purchased items are
 * skipped. Product queries reconnect the client on demand, but restorePurchases runs only when the
 * client is already ready.
 */
package billing

import android.content.Context
import app.payment.ConnectionListener
import app.session.store.SessionStore
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BillingManager(
    context: Context,
    authPrefs: SessionStore,
) {
    val authPrefs: SessionStore
    val client: BillingClient
    /**
     * Takes product ID, purchase token and a subscription flag, and returns whether the purchase
     * was accepted. While it is null, handlePurchase ignores purchased items.
     */
    var repository: (suspend (String, String, Boolean) -> Boolean)? = null
    /**
     * Gets user-facing messages: pending payment from handlePurchase, and cancellation or failure
     * codes from PurchaseListener.
     */
    var onError: ((String) -> Unit)? = null
    /**
     * Read only together with client.isReady in loadProductDetails. If either one says not
     * connected, a new connection is started.
     */
    var connected = false
    val scope: CoroutineScope

    init {
        this.authPrefs = authPrefs
        // The same listener class also answers restore queries, so new and restored purchases both
        // end in handlePurchase.
        val purchasesUpdatedListener: PurchasesUpdatedListener = PurchaseListener(this)
        client =
            BillingClient
                .newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(
                    PendingPurchasesParams
                        .newBuilder()
                        .enableOneTimeProducts()
                        .build(),
                ).enableAutoServiceReconnection()
                .build()
        // SupervisorJob keeps one failed verification coroutine from cancelling the others
        // launched in scope. IO suits the repository call made inside them.
        val job: Job = SupervisorJob()
        val coroutineScope: CoroutineScope = CoroutineScope(job + Dispatchers.IO)
        scope = coroutineScope
    }

    suspend fun loadProductDetails(
        subscriptionIds: ArrayList<String>,
        oneTimeIds: ArrayList<String>,
    ): Map<String, ProductDetails?> {
        val connected: Boolean
        // Suspends on the deferred handed to ConnectionListener. A false result ends the call with
        // an empty map, and no product query is made.
        if (!this.connected || !client.isReady) {
            val result = CompletableDeferred<Boolean>()
            val listener = ConnectionListener(4, this, result)
            client.startConnection(listener)
            connected = result.await()
        } else {
            connected = true
        }
        if (!connected) {
            return emptyMap()
        }
        // Subscriptions are queried before one-time products, so subscription entries come first
        // in this insertion-ordered map. An ID present in both lists ends up with its inapp
        // details.
        val details = LinkedHashMap<String, ProductDetails?>()
        val typeSubs = "subs"
        fetchProductDetails(
            details,
            subscriptionIds,
            typeSubs,
        )
        val typeInapp = "inapp"
        fetchProductDetails(
            details,
            oneTimeIds,
            typeInapp,
        )
        return details
    }

    suspend fun fetchProductDetails(
        container: MutableMap<String, ProductDetails?>,
        ids: List<String>,
        type: String,
    ) {
        // An empty ID list makes no store call, so a caller may pass an empty list for either
        // type.
        if (ids.isEmpty()) {
            return
        }
        val products: MutableList<QueryProductDetailsParams.Product> = mutableListOf()
        val iterator: Iterator<String> = ids.iterator()
        while (iterator.hasNext()) {
            val productRecord: String = iterator.next()
            val product: QueryProductDetailsParams.Product =
                QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId(productRecord)
                    .setProductType(type)
                    .build()
            products.add(product)
        }
        val params: QueryProductDetailsParams =
            QueryProductDetailsParams
                .newBuilder()
                .setProductList(products)
                .build()
        val deferred = CompletableDeferred<List<ProductDetails>>()
        val listener: ProductDetailsResponseListener = BillingTask(0, deferred, type)
        client.queryProductDetailsAsync(params, listener)
        // Suspends until BillingTask completes the deferred. After a failed query it gets an empty
        // list, which leaves container unchanged.
        val listAsync = deferred.await()
        val detailsIterator: Iterator<ProductDetails> = listAsync.iterator()
        while (detailsIterator.hasNext()) {
            val productDetails: ProductDetails = detailsIterator.next()
            val id: String = productDetails.productId
            // Keyed by the ID the store returns. Requested IDs the store does not return get no
            // entry: asking for a and b when only a exists yields just a.
            container[id] = productDetails
        }
    }

    fun restorePurchases() {
        // When the client is not ready, nothing is queried and no error is reported. Each product
        // type gets its own query and its own listener.
        if (client.isReady) {
            val productTypes: List<String> = listOf("subs", "inapp")
            val typeIterator: Iterator<String> = productTypes.iterator()
            while (typeIterator.hasNext()) {
                val element: String = typeIterator.next()
                val params: QueryPurchasesParams =
                    QueryPurchasesParams
                        .newBuilder()
                        .setProductType(element)
                        .build()
                val listener: PurchasesResponseListener = PurchaseListener(this)
                client.queryPurchasesAsync(params, listener)
            }
        }
    }

    fun handlePurchase(item: Purchase) {
        val purchaseState: Int = item.purchaseState
        when (purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                // Если isSuspended недоступен, покупка считается неприостановленной
                val isSuspended: Boolean = runCatching { item.isSuspended }.getOrDefault(false)
                if (!isSuspended) {
                    // Only the first product of a purchase is verified. A purchase with no
                    // products is dropped.
                    val productId: String? = item.products.firstOrNull()
                    if (productId == null) {
                        return
                    }
                    val verifyRepo = repository
                    if (verifyRepo == null) {
                        return
                    }
                    // Verification runs on scope, so handlePurchase returns before the repository
                    // has answered.
                    scope.launch {
                        verifyAndConsume(
                            productId,
                            verifyRepo,
                            item,
                            this@BillingManager,
                        )
                    }
                }
            }
            // Pending purchases are only reported, and nothing is verified or consumed for them
            // here. States other than purchased and pending are ignored.
            Purchase.PurchaseState.PENDING -> {
                val error = onError
                if (error != null) {
                    error.invoke("Оплата ожидает подтверждения. Товар появится после её завершения.")
                }
            }
        }
    }

    /** Purchases the store still holds unverified (bought while the server was unreachable) go through verification again. */
    fun retryPending() = restorePurchases()

    companion object
}
