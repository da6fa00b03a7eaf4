package com.evlatro.syvatra.login.third.util

import android.content.Intent
import androidx.fragment.app.FragmentActivity

/**
 * One provider's sign-in. [login] starts it for a result; the activity hands every result to
 * [onActivityResult], which answers the listener of the pending sign-in.
 */
interface ThirdLoginImpl {

    companion object {
        /** The user closed the sign-in, or it gave no result. */
        const val CODE_CANCELLED = -2

        /** The sign-in answered without the credential the server needs. */
        const val CODE_NO_CREDENTIAL = -3

        /** No sign-in service on this device. */
        const val CODE_UNAVAILABLE = -4
    }

    fun initSDK(activity: FragmentActivity)

    fun unInit()

    fun login(activity: FragmentActivity, listener: ThirdLoginListener)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    interface ThirdLoginListener {
        /** [data]: the provider's credential as JSON. */
        fun loginSuccess(data: String)

        fun loginFail(code: Int, msg: String)
    }
}
