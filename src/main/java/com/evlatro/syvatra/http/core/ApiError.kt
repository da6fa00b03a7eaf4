package com.evlatro.syvatra.http.core

/** Why a call failed: the server's or the transport's (or sign-in's) code and message. */
sealed class ApiError(val code: Int, val msg: String) {

    class Failure(val throwable: Throwable, code: Int, msg: String) : ApiError(code, msg)

    override fun toString(): String = "ApiError(code=$code, msg=$msg)"
}
