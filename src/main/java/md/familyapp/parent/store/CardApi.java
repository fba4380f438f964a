/*
 * Declares the card billing HTTP endpoints for Retrofit; each method takes a Kotlin Continuation
 * last, so it is called as a suspend function and its decoded response arrives through that
 * continuation.
 */
package md.familyapp.parent.store;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface CardApi {

    @GET("billing/card")
    Object state(Continuation<? super CardState> continuation);

    @POST("billing/card/bind/start")
    Object bindStart(@Body BindStartBody body, Continuation<? super BindStartResult> continuation);

    @POST("billing/card/bind/confirm")
    Object bindConfirm(@Body BindConfirmBody body, Continuation<? super BindConfirmResult> continuation);

    /**
     * Cancel and unbind send no request body.
     */
    @POST("billing/card/bind/cancel")
    Object bindCancel(Continuation<? super OkResult> continuation);

    @DELETE("billing/card")
    Object unbind(Continuation<? super OkResult> continuation);

    @POST("billing/card/autopay")
    Object autopay(@Body AutopayBody body, Continuation<? super AutopayResult> continuation);

    @POST("billing/card/pay")
    Object pay(@Body PayBody body, Continuation<? super ChargeResult> continuation);
}
