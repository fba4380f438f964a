package md.familyapp.parent.store

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Retrofit service for the billing card endpoints. Each method is a suspending call that resumes
 * with the typed response body.
 */
interface CardApi {

    @GET("billing/card")
    suspend fun state(): CardState

    @POST("billing/card/bind/start")
    suspend fun bindStart(@Body body: BindStartBody): BindStartResult

    @POST("billing/card/bind/confirm")
    suspend fun bindConfirm(@Body body: BindConfirmBody): BindConfirmResult

    @POST("billing/card/bind/cancel")
    suspend fun bindCancel(): OkResult

    /**
     * Same path as the GET state call, but with DELETE.
     */
    @DELETE("billing/card")
    suspend fun unbind(): OkResult

    @POST("billing/card/autopay")
    suspend fun autopay(@Body body: AutopayBody): AutopayResult

    @POST("billing/card/pay")
    suspend fun pay(@Body body: PayBody): ChargeResult
}
