/*
 * Starts an outside sign-in activity by intent action, passing the server client id that initSDK
 * read from resources, and holds the listener until the matching result comes back.
 * onActivityResult reports a cancel or a missing id token as a failure; otherwise it hands on the
 * token together with the client id as JSON. initSDK has to come first, or an empty client id is
 * sent.
 */
package thirdlogin

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.evlatro.common.util.DLog
import com.evlatro.syvatra.R
import com.evlatro.syvatra.login.third.util.ThirdLoginImpl
import org.json.JSONObject

/**
 * Google sign-in: asks the sign-in service for an id token issued to this app's server client id
 * and hands {"id_token", "client_id"} on.
 */
class GoogleLogin : ThirdLoginImpl {

    /**
     * REQUEST_CODE differs from FacebookLogin's, so each class ignores results meant for the
     * other.
     */
    companion object {
        const val ACTION_SIGN_IN = "com.evlatro.syvatra.action.GOOGLE_SIGN_IN"
        const val EXTRA_CLIENT_ID = "client_id"
        const val EXTRA_ID_TOKEN = "id_token"
        const val REQUEST_CODE = 0x4701
        private const val TAG = "GoogleLogin"
    }

    private var clientId = ""
    /**
     * Holds at most one pending login. Cleared by unInit, by a failed launch, or when its result
     * is taken.
     */
    private var listener: ThirdLoginImpl.ThirdLoginListener? = null

    override fun initSDK(activity: FragmentActivity) {
        clientId = activity.getString(R.string.google_server_client_id)
    }

    override fun unInit() {
        listener = null
    }

    override fun login(activity: FragmentActivity, listener: ThirdLoginImpl.ThirdLoginListener) {
        this.listener = listener
        val intent = Intent(ACTION_SIGN_IN).putExtra(EXTRA_CLIENT_ID, clientId)
        try {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(intent, REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            DLog.w(TAG, "login >> no sign-in service # ${e.message}")
            // Cleared before the failure is reported, so a late result for this request code is
            // ignored.
            this.listener = null
            listener.loginFail(ThirdLoginImpl.CODE_UNAVAILABLE, "Google sign-in is not available")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        // No pending login means the result is dropped, so one login never yields two answers.
        val listener = this.listener ?: return
        // Cleared before the callback, so a login started from inside the callback is not wiped
        // out afterwards.
        this.listener = null
        val idToken = data?.getStringExtra(EXTRA_ID_TOKEN)
        when {
            // A result other than OK is a cancel even if a token came back. An OK result with a
            // null or empty token is CODE_NO_CREDENTIAL.
            resultCode != Activity.RESULT_OK -> listener.loginFail(ThirdLoginImpl.CODE_CANCELLED, "Google sign-in cancelled")
            idToken.isNullOrEmpty() -> listener.loginFail(ThirdLoginImpl.CODE_NO_CREDENTIAL, "Google sign-in gave no id token")
            else -> listener.loginSuccess(
                JSONObject().put("id_token", idToken).put("client_id", clientId).toString()
            )
        }
    }
}
