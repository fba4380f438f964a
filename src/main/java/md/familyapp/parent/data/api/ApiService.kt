/*
 * Declares every backend endpoint as a Retrofit suspend function. The paths have no leading slash,
 * so they resolve under the base URL's own path instead of replacing it. A non-2xx reply throws
 * HttpException, which callers map to their own messages, and bodies decode through the converter
 * set up in apiRetrofit. Functions with no return type discard the reply body. Some paths are
 * shared by two functions that differ only in the type the same JSON is decoded into.
 */
package md.familyapp.parent.data.api

import md.familyapp.parent.data.model.ApbCheckResponse
import md.familyapp.parent.data.model.ApbStartRequest
import md.familyapp.parent.data.model.ApbStartResponse
import md.familyapp.parent.data.model.AppUsageDto
import md.familyapp.parent.data.model.AudioLimitResponse
import md.familyapp.parent.data.model.BillingStatusResponse
import md.familyapp.parent.data.model.ChildInfoResponse
import md.familyapp.parent.data.model.ConnectionStatusResponse
import md.familyapp.parent.data.model.DeviceInfo
import md.familyapp.parent.data.model.GeofenceRename
import md.familyapp.parent.data.model.GeofenceResponse
import md.familyapp.parent.data.model.GoogleVerifyRequest
import md.familyapp.parent.data.model.GoogleVerifyResponse
import md.familyapp.parent.data.model.HelpArticlesResponse
import md.familyapp.parent.data.model.HelpFeedbackRequest
import md.familyapp.parent.data.model.InstalledAppDto
import md.familyapp.parent.data.model.InviteCodeResponse
import md.familyapp.parent.data.model.LocationHistoryPoint
import md.familyapp.parent.data.model.LocationResponse
import md.familyapp.parent.data.model.ProductsResponse
import md.familyapp.parent.data.model.RestrictionsResponse
import md.familyapp.parent.data.model.RestrictionsUpdateRequest
import md.familyapp.parent.data.model.RouteResponse
import md.familyapp.parent.data.model.SendCodeRequest
import md.familyapp.parent.data.model.SendCodeResponse
import md.familyapp.parent.data.model.TelegramStatusResponse
import md.familyapp.parent.data.model.TicketCreated
import md.familyapp.parent.data.model.TicketMessageRequest
import md.familyapp.parent.data.model.TicketRequest
import md.familyapp.parent.data.model.TicketsResponse
import md.familyapp.parent.data.model.TrackingIntervalRequest
import md.familyapp.parent.data.model.VerifyCodeRequest
import md.familyapp.parent.data.model.VerifyCodeResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's REST API; every call suspends and resumes with the decoded body. */
interface ApiService {
    /** Sign-in by phone. */
    @POST("auth/send-code") suspend fun sendCode(@Body body: SendCodeRequest): SendCodeResponse
    /**
     * Same body as sendCode, sent to the SMS-only route.
     */
    @POST("auth/send-code/sms") suspend fun sendCodeSms(@Body body: SendCodeRequest): SendCodeResponse
    /**
     * Its response carries the tokens and profile that OnboardingViewModel writes to SessionStore.
     */
    @POST("auth/verify") suspend fun verifyCode(@Body body: VerifyCodeRequest): VerifyCodeResponse

    /** Children and their devices. */
    @GET("children") suspend fun getChildren(): List<ChildInfoResponse>
    /**
     * Same GET children request as getChildren, decoded into DeviceInfo instead; unknown keys are
     * ignored, so each type reads only its own fields.
     */
    @GET("children") suspend fun getDevices(): List<DeviceInfo>
    /**
     * A POST with no body; each call asks the server for an invite code.
     */
    @POST("children/invite") suspend fun generateInviteCode(): InviteCodeResponse
    /**
     * Returns nothing, so only an HttpException tells the caller that the removal failed.
     */
    @DELETE("children/{id}") suspend fun removeChild(@Path("id") childId: String)
    /**
     * The body serializes as {"interval_sec": n}.
     */
    @PUT("children/{id}/tracking-interval") suspend fun setTrackingInterval(@Path("id") childId: String, @Body body: TrackingIntervalRequest)
    /**
     * A command with no body and no result; only a failure status is reported, as HttpException.
     */
    @POST("children/{id}/wake") suspend fun wakeChild(@Path("id") childId: String)
    /**
     * A command with no body and no result, reported only through a failure status.
     */
    @POST("children/{id}/ring") suspend fun ringDevice(@Path("id") childId: String)
    /**
     * A one-off read of the child's connection state.
     */
    @GET("children/{id}/connection") suspend fun connectionStatus(@Path("id") childId: String): ConnectionStatusResponse
    @GET("children/{id}/location") suspend fun getLocation(@Path("id") childId: String): LocationResponse
    /**
     * limit, hours and from are always sent, but to is left out of the query when null. Example:
     * (id, 100, 24, 0, null) requests children/id/locations?limit=100&hours=24&from=0.
     */
    @GET("children/{id}/locations") suspend fun getLocationHistory(
        @Path("id") childId: String, @Query("limit") limit: Int, @Query("hours") hours: Int,
        @Query("from") fromMillis: Long, @Query("to") toMillis: Long?,
    ): List<LocationHistoryPoint>
    /**
     * A null end is left out of the query; start is always sent.
     */
    @GET("children/{id}/route") suspend fun getRoute(@Path("id") childId: String, @Query("start") startMillis: Long, @Query("end") endMillis: Long?): RouteResponse
    @GET("children/{id}/audio") suspend fun getAudioLimit(@Path("id") childId: String): AudioLimitResponse
    /**
     * action is URL-encoded into the path, so a '/' in it cannot add path segments; the reply is
     * the audio-limit state after the command.
     */
    @POST("children/{id}/audio/{action}") suspend fun audioCommand(@Path("id") childId: String, @Path("action") action: String): AudioLimitResponse

    /** Safe zones. */
    @GET("children/{id}/geofences") suspend fun getGeofences(@Path("id") childId: String): List<GeofenceResponse>
    /**
     * The request body is a GeofenceResponse; id is left at its default when creating, and kotlinx
     * leaves default values out of the JSON, so no id is sent.
     */
    @POST("children/{id}/geofences") suspend fun createGeofence(@Path("id") childId: String, @Body body: GeofenceResponse): GeofenceResponse
    /**
     * A PUT sends the whole zone, and the path id picks which zone is replaced.
     */
    @PUT("geofences/{id}") suspend fun updateGeofence(@Path("id") id: String, @Body body: GeofenceResponse)
    /**
     * A PATCH sends only the new name.
     */
    @PATCH("geofences/{id}") suspend fun renameGeofence(@Path("id") id: String, @Body body: GeofenceRename)
    /**
     * Addressed by zone id alone, with no child id.
     */
    @DELETE("geofences/{id}") suspend fun deleteGeofence(@Path("id") id: String)

    /** Restrictions, installed apps and usage. */
    @GET("children/{id}/restrictions") suspend fun getRestrictions(@Path("id") childId: String): RestrictionsResponse
    /**
     * A PUT sends the full restrictions request and returns nothing.
     */
    @PUT("children/{id}/restrictions") suspend fun updateRestrictions(@Path("id") childId: String, @Body body: RestrictionsUpdateRequest)
    /**
     * A plain read of the child's installed apps.
     */
    @GET("children/{id}/apps") suspend fun getInstalledApps(@Path("id") childId: String): List<InstalledAppDto>
    /**
     * Bodyless and returns nothing; any new list comes only through a later getInstalledApps.
     */
    @POST("children/{id}/apps/refresh") suspend fun requestAppsRefresh(@Path("id") childId: String)
    /**
     * period is sent as the "date" query parameter.
     */
    @GET("children/{id}/usage") suspend fun getAppUsage(@Path("id") childId: String, @Query("date") period: String): List<AppUsageDto>

    /** Billing. */
    @GET("billing/status") suspend fun getBillingStatus(): BillingStatusResponse
    /**
     * channel is required and always sent as a query parameter.
     */
    @GET("billing/products") suspend fun getBillingProducts(@Query("channel") channel: String): ProductsResponse
    /**
     * The reply says whether the server accepted the purchase.
     */
    @POST("billing/google/verify") suspend fun verifyGooglePurchase(@Body body: GoogleVerifyRequest): GoogleVerifyResponse
    /**
     * The reply carries what the app needs to open the payment.
     */
    @POST("billing/apb/start") suspend fun startApbPayment(@Body body: ApbStartRequest): ApbStartResponse
    /**
     * paymentId is URL-encoded into the path.
     */
    @GET("billing/apb/{id}") suspend fun checkApbPayment(@Path("id") paymentId: String): ApbCheckResponse

    /** Telegram bot; both calls read the same status. */
    @GET("telegram/status") suspend fun telegramStatus(): TelegramStatusResponse
    /**
     * Same request as telegramStatus and the same response type.
     */
    @GET("telegram/status") suspend fun getTelegramLink(): TelegramStatusResponse

    /** Help and support tickets. */
    @GET("help/articles") suspend fun getHelpArticles(): HelpArticlesResponse
    /**
     * Returns nothing; only a failure status reaches the caller.
     */
    @POST("help/feedback") suspend fun helpFeedback(@Body body: HelpFeedbackRequest)
    /**
     * Needs no id; the tickets come for the signed-in account.
     */
    @GET("help/tickets") suspend fun getTickets(): TicketsResponse
    /**
     * Returns the created ticket.
     */
    @POST("help/tickets") suspend fun createTicket(@Body body: TicketRequest): TicketCreated
    /**
     * ticketId is a Long, unlike the String ids used elsewhere in this API.
     */
    @POST("help/tickets/{id}/messages") suspend fun sendTicketMessage(@Path("id") ticketId: Long, @Body body: TicketMessageRequest)
}
