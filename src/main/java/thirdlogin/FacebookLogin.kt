/*
 * Starts an outside sign-in activity by intent action, passing the app id that initSDK read from
 * resources, and keeps the caller's listener until one answer arrives. onActivityResult turns that
 * answer into exactly one listener call: a failure for a cancelled result or a missing user id or
 * token, or otherwise a JSON string. initSDK has to run before login, or the intent carries an
 * empty app id.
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
 * Facebook sign-in: asks the sign-in service for an access token for this app id and hands
 * {"third_id" (the app id), "user_id", "name", "token"} on.
 */
class FacebookLogin : ThirdLoginImpl {

    /**
     * The intent action and extra keys the sign-in activity reads and writes. REQUEST_CODE differs
     * from GoogleLogin's, so each class ignores results meant for the other.
     */
    companion object {
        const val ACTION_SIGN_IN = "com.evlatro.syvatra.action.FACEBOOK_SIGN_IN"
        const val EXTRA_APP_ID = "app_id"
        const val EXTRA_USER_ID = "user_id"
        const val EXTRA_NAME = "name"
        const val EXTRA_TOKEN = "token"
        const val REQUEST_CODE = 0x4702
        private const val TAG = "FacebookLogin"
    }

    /**
     * Stays empty until initSDK; login sends whatever it holds at that moment.
     */
    private var appId = ""
    /**
     * Set by login and cleared by unInit, by a failed launch or by the first matching result, so a
     * listener hears at most one answer per login.
     */
    private var listener: ThirdLoginImpl.ThirdLoginListener? = null

    override fun initSDK(activity: FragmentActivity) {
        appId = activity.getString(R.string.facebook_app_id)
    }

    override fun unInit() {
        listener = null
    }

    override fun login(activity: FragmentActivity, listener: ThirdLoginImpl.ThirdLoginListener) {
        this.listener = listener
        val intent = Intent(ACTION_SIGN_IN).putExtra(EXTRA_APP_ID, appId)
        try {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(intent, REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            DLog.w(TAG, "login >> no sign-in service # ${e.message}")
            // Cleared before reporting, so a later result with this request code finds no listener
            // and returns.
            this.listener = null
            listener.loginFail(ThirdLoginImpl.CODE_UNAVAILABLE, "Facebook sign-in is not available")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        // No login is pending (unInit ran, or the answer was already delivered), so the result is
        // dropped.
        val listener = this.listener ?: return
        // Taken before the callback runs, so a listener that calls login again from inside its
        // callback keeps its new registration.
        this.listener = null
        val userId = data?.getStringExtra(EXTRA_USER_ID)
        val token = data?.getStringExtra(EXTRA_TOKEN)
        // Branch order matters: a non-OK result counts as a cancel even when extras are present.
        // For example, RESULT_OK with user id "42" and an empty token fails with
        // CODE_NO_CREDENTIAL.
        when {
            resultCode != Activity.RESULT_OK -> listener.loginFail(ThirdLoginImpl.CODE_CANCELLED, "Facebook sign-in cancelled")
            userId.isNullOrEmpty() || token.isNullOrEmpty() ->
                listener.loginFail(ThirdLoginImpl.CODE_NO_CREDENTIAL, "Facebook sign-in gave no access token")
            else -> listener.loginSuccess(
                JSONObject()
                    .put("third_id", appId)
                    .put("user_id", userId)
                    .put("name", data.getStringExtra(EXTRA_NAME) ?: "")
                    .put("token", token)
                    .toString()
            )
        }
    }
}
