/*
 * Checks the account store with a Robolectric application. A saved user and account read back
 * equal. The stored account text does not hold the account id in readable form. Changing one
 * character of it makes only the account read null, while the user still reads. Clearing the
 * session empties both.
 */
package accountstore

import android.app.Application
import android.content.SharedPreferences
import app.AppEnvironment
import com.evlatro.common.CommonManager
import com.evlatro.syvatra.login.bean.LoginResponseBean
import com.evlatro.syvatra.login.bean.UserAccountBean
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountSpManagerTest {

    @Test
    fun sessionRoundTripsEncryptedAndTamperedOrEmptyReadsNull() {
        // AppEnvironment and CommonManager are set up with the test application before the store
        // is first taken.
        val app = RuntimeEnvironment.getApplication()
        AppEnvironment.init(app)
        CommonManager.instance.initApplication(app, app.packageName)
        val store = AccountSpManager.getInstance()
        val user = UserAccountBean(uin = "1001", loginType = 1, name = "Ann", roleId = 3, roleIndex = 1, roleName = "Hero")
        val account = LoginResponseBean(accountId = "acc-1", uin = "1001", token = "tok", hasRole = true, balance = 50)

        store.saveSession(user, account)
        assertEquals(user, store.getLastUser())
        assertEquals(account, store.getLastAccount())

        // the preferences the store reads (bound once, on first use)
        val prefs = (AccountSpManager::class.java.getDeclaredField("prefs\$delegate")
            .apply { isAccessible = true }.get(store) as Lazy<*>).value as SharedPreferences
        // The stored account must not contain its account id as plain text.
        val sealed = prefs.getString("lastAccount", null)!!
        assertFalse(sealed.contains("acc-1"))
        // Replaces the character at index 20 with a different one ('A' becomes 'B', anything else
        // becomes 'A'), so the stored text always changes. This needs a stored value of at least
        // 21 characters.
        val flipped = sealed.substring(0, 20) + (if (sealed[20] == 'A') 'B' else 'A') + sealed.substring(21)
        prefs.edit().putString("lastAccount", flipped).commit()
        // The changed text reads as null rather than throwing. The user, saved under another key,
        // still reads back.
        assertNull(store.getLastAccount())
        assertEquals(user, store.getLastUser())

        store.clearSession()
        assertNull(store.getLastUser())
        assertNull(store.getLastAccount())
    }
}
