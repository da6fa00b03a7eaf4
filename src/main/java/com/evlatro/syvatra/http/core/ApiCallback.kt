package com.evlatro.syvatra.http.core

/** Result of an asynchronous call: its data, or the error with its code and message. */
interface ApiCallback<T> {
    fun onSuccess(data: T?)

    fun onFail(error: ApiError)
}
