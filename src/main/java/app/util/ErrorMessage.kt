package app.util

import retrofit2.HttpException

/** A user message for a failed request: the server's "detail" for an HTTP error, else the exception's message. */
fun errorMessage(e: Exception): String =
    if (e is HttpException)
        Regex("\"detail\"\\s*:\\s*\"([^\"]+)\"").find(e.response()?.errorBody()?.string() ?: "")?.groupValues?.get(1)
            ?: "Ошибка сервера (${e.code()})"
    else e.message ?: "Нет связи с сервером"

@JvmName("errorMessageOf")
fun Exception.errorMessage(): String = errorMessage(this)
