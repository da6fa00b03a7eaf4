package account

import accountstore.AccountSpManager
import com.evlatro.syvatra.login.bean.LoginResponseBean
import com.evlatro.syvatra.login.bean.UserAccountBean
import logintype.LoginTypes

/**
 * Keeps the logged-in account: in [AppConfig] for this run and, through [AccountSpManager], for
 * the next start.
 */
class AccountManager private constructor() {

    companion object {
        private val instance = AccountManager()

        @JvmStatic
        fun getInstance(): AccountManager = instance
    }

    /**
     * Holds the account a login returned and saves the session. The saved player keeps its role
     * when the same account logs in again.
     */
    fun onLoginSuccess(account: LoginResponseBean) {
        AppConfig.getInstance().setAccount(account.accountId, account.uin, account.token, account.balance)
        AnalyticsHolder.getInstance().setChannel(channelOf(account.loginType))
        val last = AccountSpManager.getInstance().getLastUser()
        val user = if (last != null && last.uin == account.uin) {
            last.copy(name = account.name, roleName = account.roleName ?: last.roleName)
        } else {
            UserAccountBean(account.uin, account.loginType, account.name, roleName = account.roleName)
        }
        AccountSpManager.getInstance().saveSession(user, account)
    }

    /** Saves the role the server has just created for the logged-in account. */
    fun saveRole(roleId: Int, index: Int, name: String) {
        val spManager = AccountSpManager.getInstance()
        val account = spManager.getLastAccount()?.also {
            it.hasRole = true
            it.roleName = name
        }
        val user = (spManager.getLastUser() ?: UserAccountBean(AppConfig.getInstance().getUin()))
            .copy(roleId = roleId, roleIndex = index, roleName = name)
        spManager.saveSession(user, account)
    }

    private fun channelOf(loginType: Int): String = when (loginType) {
        LoginTypes.GOOGLE -> "google"
        LoginTypes.FACEBOOK -> "facebook"
        else -> ""
    }
}
