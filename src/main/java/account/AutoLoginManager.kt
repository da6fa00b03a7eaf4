package account

import accountstore.AccountSpManager
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.evlatro.common.util.DLog
import com.evlatro.syvatra.MainActivity
import com.evlatro.syvatra.R
import com.evlatro.syvatra.http.AccountServerHelper
import com.evlatro.syvatra.login.bean.LoginParamBean
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Once the engine is ready: a saved session logs in again through the server and enters the game
 * ([MainActivity.hideSplashAndLogin]), or goes to the role page (over the login page) if the
 * account has no role yet.
 * No saved session, or one the server refuses, shows the login page.
 */
class AutoLoginManager(private val activity: MainActivity) {

    companion object {
        private const val TAG = "AutoLoginManager"
    }

    private var job: Job? = null

    fun onLiteReady() {
        if (job?.isActive == true) return
        // The engine may report from any thread; the pages change on the main thread.
        job = activity.lifecycleScope.launch {
            val saved = AccountSpManager.getInstance().getLastAccount()
            if (saved == null || saved.accountId.isEmpty() || saved.token.isEmpty()) {
                DLog.i(TAG, "onLiteReady >> no saved session")
                show(R.id.nav_login)
                return@launch
            }
            val result = AccountServerHelper.login(
                LoginParamBean(saved.loginType, token = saved.token, accountId = saved.accountId)
            )
            val account = result.data
            if (!result.isSuccess || account == null) {
                DLog.w(TAG, "onLiteReady >> session login failed # ${result.code} ${result.msg}")
                // A refused session is forgotten; a network failure keeps it for the next start.
                if (result.code > 0 && result.code !in 500..599) {
                    AccountSpManager.getInstance().clearSession()
                }
                show(R.id.nav_login)
                return@launch
            }
            AccountManager.getInstance().onLoginSuccess(account)
            if (account.hasRole) {
                activity.hideSplashAndLogin()
            } else {
                // Over the login page, as after a login there: back from the role page shows it.
                show(R.id.nav_login)
                show(R.id.nav_role)
            }
        }
    }

    /** Stops a session login still under way. */
    fun release() {
        job?.cancel()
        job = null
    }

    private fun show(destinationId: Int) {
        activity.findViewById<View>(R.id.splash_image)?.visibility = View.GONE
        val host = activity.supportFragmentManager.findFragmentById(R.id.container_view) as? NavHostFragment
        val navController = host?.navController ?: return
        if (navController.currentDestination?.id != destinationId) {
            navController.navigate(destinationId)
        }
    }
}
