/*
 * Keeps one ThirdLoginImpl per login platform in a thread-safe map and routes calls to them. init
 * must run before login for a platform, because login answers with an ApiError code of -1 when the
 * platform has no entry. release uninitializes every entry and empties the map, after which init
 * is needed again. Activity results are forwarded to every registered implementation.
 */
package thirdlogin

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.evlatro.syvatra.http.core.ApiCallback
import com.evlatro.syvatra.http.core.ApiError
import com.evlatro.syvatra.login.bean.LoginResponseBean
import com.evlatro.syvatra.login.third.util.ThirdLoginImpl
import logintype.LoginTypes
import java.util.concurrent.ConcurrentHashMap

class ThirdLoginManager private constructor() {
    private val loginImpls = ConcurrentHashMap<LoginTypes.LoginPlatform, ThirdLoginImpl>()

    companion object {
        private val instance = InstanceHolder.manager
        fun getInstance() = instance
    }

    private object InstanceHolder {
        val manager = ThirdLoginManager()
    }

    fun release() {
        loginImpls.entries.forEach {
            it.value.unInit()
        }
        loginImpls.clear()
    }

    fun init(activity: FragmentActivity, needInitTypes: List<LoginTypes.LoginPlatform>) {
        // Listing a platform again replaces its stored instance with a new one; platforms other
        // than GOOGLE and FACEBOOK are ignored.
        needInitTypes.forEach { thirdLoginType ->
            when (thirdLoginType) {
                LoginTypes.LoginPlatform.GOOGLE -> {
                    loginImpls[thirdLoginType] = GoogleLogin()
                }

                LoginTypes.LoginPlatform.FACEBOOK -> {
                    loginImpls[thirdLoginType] = FacebookLogin()
                }

                else -> {}
            }
        }
        // initSDK runs on every entry in the map, including ones registered by an earlier init
        // call, not only the types just passed.
        loginImpls.entries.forEach {
            it.value.initSDK(activity)
        }
    }

    fun login(
        activity: FragmentActivity,
        thirdLoginType: LoginTypes.LoginPlatform,
        apiCallback: ApiCallback<LoginResponseBean>
    ) {
        if (!loginImpls.containsKey(thirdLoginType)) {
            apiCallback.onFail(
                ApiError.Failure(
                    RuntimeException("not find sdk,please check if it has been initialized"),
                    -1,
                    "not find sdk,please check if it has been initialized"
                )
            )
            return
        }
        loginImpls[thirdLoginType]?.login(
            activity, ThirdLoginCallback(activity, thirdLoginType, apiCallback)
        )
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        loginImpls.entries.forEach {
            it.value.onActivityResult(requestCode, resultCode, data)
        }
    }
}
