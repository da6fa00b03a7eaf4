/*
 * Calls AccountServerHelper against the server provided by ServerTest and checks each result's
 * code, data and message. It covers repeated provider logins, session tokens, balance, refusals
 * and an address with nothing listening. server.accounts is used directly to set up and confirm
 * server-side state.
 */
package com.evlatro.syvatra.login

import com.evlatro.syvatra.http.AccountServerHelper
import com.evlatro.syvatra.login.bean.LoginParamBean
import kotlinx.coroutines.runBlocking
import logintype.LoginTypes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.GameSettings
import testsupport.ServerTest
import java.net.ServerSocket

/** Account server calls: the same provider id finds the same account, sessions, failures. */
@RunWith(RobolectricTestRunner::class)
class AccountServerHelperTest : ServerTest() {

    /**
     * Builds a Facebook login for the given user id. The token defaults to a non-empty value,
     * which the server accepts.
     */
    private fun facebook(userId: String, token: String = "fb-token") =
        LoginParamBean(LoginTypes.FACEBOOK, thirdId = "app", userId = userId, name = "Fb $userId", token = token)

    @Test
    fun sameProviderIdSameAccountAndOnlyTheLastSessionCounts() = runBlocking {
        val first = AccountServerHelper.login(facebook("fb-1")).data!!
        val again = AccountServerHelper.login(facebook("fb-1")).data!!
        // The same provider user id maps to the same uin on the second login, and the account
        // still has no role.
        assertEquals(first.uin, again.uin)
        assertFalse(again.hasRole)

        // The first token, used after a second login, is answered with 1002. Only the newest
        // session token is accepted.
        val stale = AccountServerHelper.login(LoginParamBean(LoginTypes.FACEBOOK, token = first.token, accountId = first.accountId))
        assertEquals(1002, stale.code)
        val session = AccountServerHelper.login(LoginParamBean(LoginTypes.FACEBOOK, token = again.token, accountId = again.accountId))
        assertTrue(session.isSuccess)

        // The server is credited directly, so getBalance must return the same 525.
        server.accounts.credit(again.uin, 525)
        assertEquals(525L, AccountServerHelper.getBalance(again.accountId))
    }

    @Test
    fun refusalsAndTransportFailuresCarryTheirCodeAndMessage() = runBlocking {
        // An empty token is refused with code 1001 and no data. An unknown account id gives a null
        // balance.
        val refused = AccountServerHelper.login(facebook("fb-2", token = ""))
        assertEquals(1001, refused.code)
        assertNull(refused.data)
        assertNull(AccountServerHelper.getBalance("nobody"))

        // Binding port 0 and closing the socket yields a port with nothing listening on it.
        val closedPort = ServerSocket(0).use { it.localPort }
        val url = GameSettings.getServerUrl()
        // Points the helper at that port through the system property. The old URL is restored in
        // finally so later tests reach the server again.
        System.setProperty(GameSettings.SERVER_URL_PROPERTY, "http://127.0.0.1:$closedPort")
        try {
            val down = AccountServerHelper.login(facebook("fb-3"))
            // The transport failure comes back as CODE_NETWORK with a non-empty message instead of
            // a thrown error. createRole likewise reports failure.
            assertEquals(AccountServerHelper.CODE_NETWORK, down.code)
            assertTrue(down.msg.isNotEmpty())
            assertFalse(AccountServerHelper.createRole(0, 0, "Nobody").isSuccess)
        } finally {
            System.setProperty(GameSettings.SERVER_URL_PROPERTY, url)
        }
    }
}
