/*
 * Persists the last login session in the private SharedPreferences file "mimi_account". Each bean
 * is serialized to JSON with Gson, encrypted with AES through EncryptHelper and stored as a string
 * under "lastUser" or "lastAccount". Reading reverses these steps, and any exception during
 * decryption or parsing is logged and becomes a null result. One instance is shared through the
 * companion, and the preferences are opened lazily, so the application context is first needed on
 * the first save, clear or read.
 */
package accountstore

import android.content.Context
import app.AppEnvironment
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.evlatro.common.util.DLog
import com.evlatro.common.util.EncryptHelper
import com.evlatro.syvatra.login.bean.LoginResponseBean
import com.evlatro.syvatra.login.bean.UserAccountBean

class AccountSpManager private constructor() {

    companion object {
        private val instance = InstanceHolder.getInstance()

        fun getInstance(): AccountSpManager {
            return instance
        }
    }

    private object InstanceHolder {
        private val instance = AccountSpManager()

        fun getInstance(): AccountSpManager {
            return instance
        }
    }

    private val prefs by lazy {
        AppEnvironment.AppContextHolder.getContext().getSharedPreferences("mimi_account", Context.MODE_PRIVATE)
    }

    fun saveSession(userBean: UserAccountBean?, account: LoginResponseBean?) {
        // A null bean, or one whose encryption fails, is not written, so that key keeps its
        // previous value. Both puts share one editor and are applied together.
        prefs.edit().also { editor ->
            encrypt(userBean)?.let { editor.putString("lastUser", it) }
            encrypt(account)?.let { editor.putString("lastAccount", it) }
        }.apply()
    }

    fun clearSession() {
        // Overwrites both keys with empty strings instead of removing them.
        prefs.edit().putString("lastUser", "").putString("lastAccount", "").apply()
    }

    fun getLastAccount(): LoginResponseBean? {
        val encryptStr = prefs.getString("lastAccount", "")
        return encryptStr.run {
            try {
                Gson().fromJson(
                    EncryptHelper.decryptWithAES(this),
                    LoginResponseBean::class.java
                )
            } catch (e: Exception) {
                DLog.e("AccountSPManager",
                    "decrypt >> $encryptStr # e = ${e.localizedMessage}"
                )
                null
            }
        }
    }

    fun getLastUser(): UserAccountBean? {
        val encryptStr = prefs.getString("lastUser", "")
        return encryptStr.run {
            try {
                Gson().fromJson(
                    EncryptHelper.decryptWithAES(this),
                    UserAccountBean::class.java
                )
            } catch (e: Exception) {
                DLog.e("AccountSPManager",
                    "decrypt >> $encryptStr # e = ${e.localizedMessage}"
                )
                null
            }
        }
    }

    /**
     * Returns null for a null bean and for any exception during serialization or encryption,
     * logging the latter, so saveSession can skip that key.
     */
    private fun encrypt(bean: Any?): String? {
        bean?.let {
            try {
                // HTML escaping is disabled so characters such as < > & stay literal in the JSON
                // before it is encrypted.
                val json: String? = GsonBuilder().disableHtmlEscaping().create().toJson(bean)
                return EncryptHelper.encryptWithAES(json)
            } catch (e: Exception) {
                DLog.e("AccountSPManager",
                    "encrypt >> $bean # e = ${e.localizedMessage}"
                )
            }
        }
        return null
    }
}
