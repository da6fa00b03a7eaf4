/*
 * Receives the result of a third-party sign-in and turns it into a login on the app's account
 * server. On success the platform payload, a JSON string, is read into a LoginParamBean according
 * to the platform this callback was created for. The server call runs in the activity's
 * lifecycleScope, and its outcome reaches the caller's ApiCallback either through onSuccess or
 * through loginFail.
 */
package thirdlogin

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.evlatro.syvatra.http.AccountServerHelper
import com.evlatro.syvatra.http.core.ApiCallback
import com.evlatro.syvatra.http.core.ApiError
import com.evlatro.syvatra.login.bean.LoginParamBean
import com.evlatro.syvatra.login.bean.LoginResponseBean
import com.evlatro.syvatra.login.third.util.ThirdLoginImpl
import kotlinx.coroutines.launch
import logintype.LoginTypes
import org.json.JSONObject

internal class ThirdLoginCallback(
    private val activity :FragmentActivity,
    private val thirdLoginType: LoginTypes.LoginPlatform,
    private val apiCallback: ApiCallback<LoginResponseBean>
) : ThirdLoginImpl.ThirdLoginListener {

    override fun loginFail(code: Int, msg: String) {
        // Both platform failures and rejected server responses end here; the message is also
        // wrapped in a RuntimeException for ApiError.Failure.
        apiCallback.onFail(
            ApiError.Failure(
                RuntimeException(msg),
                code,
                msg
            )
        )
    }

    override fun loginSuccess(data: String) {
        // The coroutine is tied to the activity's lifecycle, so destroying the activity cancels a
        // pending server login.
        activity.lifecycleScope.launch {
            val loginParamBean = when (thirdLoginType) {
                LoginTypes.LoginPlatform.GOOGLE -> {
                    // Each getString requires its key to be present in the payload; a missing key
                    // throws JSONException.
                    JSONObject(data).let {
                        LoginParamBean(
                            LoginTypes.GOOGLE,
                            idToken = it.getString("id_token"),
                            clientId = it.getString("client_id")
                        )
                    }
                }

                LoginTypes.LoginPlatform.FACEBOOK -> {
                    JSONObject(data).let {
                        LoginParamBean(
                            LoginTypes.FACEBOOK,
                            thirdId = it.getString("third_id"),
                            userId = it.getString("user_id"),
                            name = it.getString("name"),
                            token = it.getString("token")
                        )
                    }
                }
            }

            val response = AccountServerHelper.login(loginParamBean)
            if (response.isSuccess()) {
                apiCallback.onSuccess(response.data)
            } else {
                // A null server message is passed on as an empty string, with the server's code
                // unchanged.
                loginFail(response.code, response.msg ?: "")
            }
        }
    }
}
