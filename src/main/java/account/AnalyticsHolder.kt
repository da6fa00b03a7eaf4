package account

import android.os.Bundle
import app.startup.AppBootstrap
import com.evlatro.api.utils.IdDevice
import com.evlatro.syvatra.http.AccountServerHelper
import settings.GameSettings

/**
 * The session values analytics and the SDK are given: device id, login channel, session token
 * (with the account in [AppConfig]). They are kept across a rebuilt activity through
 * [saveState] / [restore].
 */
class AnalyticsHolder private constructor() {

    companion object {
        private const val KEY_ACCOUNT_ID = "analytics_account_id"
        private const val KEY_UIN = "analytics_uin"
        private const val KEY_TOKEN = "analytics_token"
        private const val KEY_BALANCE = "analytics_balance"
        private const val KEY_CHANNEL = "analytics_channel"

        private val instance = AnalyticsHolder()

        @JvmStatic
        fun getInstance(): AnalyticsHolder = instance
    }

    @Volatile
    private var channel: String = ""

    fun getDeviceId(): String {
        return GameSettings.getApplication()?.let { IdDevice.getDeviceId(it) } ?: ""
    }

    /** The sign-in the account came through ("google", "facebook"), empty before a login. */
    fun getChannel(): String = channel

    fun setChannel(value: String) {
        channel = value
    }

    fun getToken(): String = AppConfig.getInstance().getToken()

    /** Starts the logged-in session: user info to the SDK, the uin to purchases. */
    fun onLoginSuccess() {
        AppBootstrap.instance.startSession()
    }

    /** Reads the balance from the server and keeps it in [AppConfig]; null when the call failed. */
    suspend fun fetchBalance(): Long? {
        val accountId = AppConfig.getInstance().getAccountId()
        if (accountId.isEmpty()) return null
        val balance = AccountServerHelper.getBalance(accountId)
        if (balance != null) {
            AppConfig.getInstance().setBalance(balance)
        }
        return balance
    }

    fun saveState(outState: Bundle) {
        val config = AppConfig.getInstance()
        outState.putString(KEY_ACCOUNT_ID, config.getAccountId())
        outState.putString(KEY_UIN, config.getUin())
        outState.putString(KEY_TOKEN, config.getToken())
        outState.putLong(KEY_BALANCE, config.getBalance())
        outState.putString(KEY_CHANNEL, channel)
    }

    /** Takes the session back from a saved state, unless this process already holds one. */
    fun restore(savedState: Bundle) {
        val config = AppConfig.getInstance()
        if (config.isLoggedIn()) return
        val accountId = savedState.getString(KEY_ACCOUNT_ID) ?: return
        config.setAccount(
            accountId,
            savedState.getString(KEY_UIN),
            savedState.getString(KEY_TOKEN),
            savedState.getLong(KEY_BALANCE)
        )
        channel = savedState.getString(KEY_CHANNEL) ?: ""
    }
}
