/*
 * Builds the backend's Retrofit on top of one shared OkHttp client. It adds an interceptor that
 * attaches the session token and a JSON converter that ignores unknown fields.
 */
@file:JvmName("ApiClient")

package md.familyapp.parent.data.api

import android.content.Context
import app.session.store.SessionStore
import kotlinx.serialization.json.Json
import md.familyapp.parent.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** The backend's base URL: the system property `familyapp.api_base_url` when set (tests, the start command), else the resource. */
fun apiBaseUrl(context: Context): String = System.getProperty("familyapp.api_base_url") ?: context.getString(R.string.api_base_url)

/** The app's one HTTP client: the API (below), the update check, road matching and the live socket share its connections and threads. */
val sharedHttp = OkHttpClient()

/** Retrofit for ApiService and CardApi; every request carries the stored access token, read per request, as a Bearer header. */
fun apiRetrofit(context: Context, store: SessionStore): Retrofit {
    // newBuilder shares sharedHttp's connection pool and dispatcher, but the interceptor is added
    // only to this copy, so other users of sharedHttp send no token.
    val client = sharedHttp.newBuilder().addInterceptor { chain ->
        val token = store.readValue(SessionStore.accessTokenKey)
        val request = chain.request()
        chain.proceed(if (token == null) request else request.newBuilder().header("Authorization", "Bearer $token").build())
    }.build()
    // Retrofit requires the base URL to end with '/', or build throws IllegalArgumentException.
    return Retrofit.Builder()
        .baseUrl(apiBaseUrl(context))
        .client(client)
        .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
        .build()
}
