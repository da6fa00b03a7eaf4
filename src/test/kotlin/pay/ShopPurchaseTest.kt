package pay

import account.AccountManager
import account.AnalyticsHolder
import account.AppConfig
import android.os.Looper
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.android.billingclient.api.BillingClient
import com.evlatro.syvatra.MainActivity
import com.evlatro.syvatra.R
import com.evlatro.syvatra.http.AccountServerHelper
import com.evlatro.syvatra.login.bean.LoginParamBean
import com.evlatro.syvatra.ui.ShopFragment
import com.evlatro.api.AppPlayBaseActivity
import kotlinx.coroutines.runBlocking
import logintype.LoginTypes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import payment.OrderEntity
import payment.OrderRepository
import testsupport.ServerTest
import java.time.Duration
import java.util.UUID

/** The shop from the engine's shop button, purchases through the billing stand-in, the order cache. */
@RunWith(RobolectricTestRunner::class)
class ShopPurchaseTest : ServerTest() {

    /** Starts the app and logs a new player in, as the login page does once Facebook answered. */
    private fun startLoggedIn(): MainActivity {
        // With no account stored when MainActivity starts, the app shows the login destination,
        // which the wait below expects.
        AppConfig.getInstance().setAccount(null, null, null, 0)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { host(activity).navController.currentDestination?.id == R.id.nav_login }
        // A random userId makes each call a player the server has not seen, so the shop's balance
        // can be asserted as "0".
        val login = runBlocking {
            AccountServerHelper.login(
                LoginParamBean(LoginTypes.FACEBOOK, thirdId = "fb-app", userId = UUID.randomUUID().toString(),
                    name = "Payer", token = "fb-token")
            )
        }
        // A failed login leaves data null, and the test stops here with a NullPointerException.
        AccountManager.getInstance().onLoginSuccess(login.data!!)
        AnalyticsHolder.getInstance().onLoginSuccess()
        // 5 s after a login the uin is bound: cached orders are replayed and billing connects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Without a connected client, the billing stub's launchBillingFlow answers
        // SERVICE_DISCONNECTED and no flow appears.
        waitUntil { BillingClient.isLatestConnected() }
        return activity
    }

    /** Presses the game's shop button and waits for the store's names and prices. */
    private fun openShop(activity: MainActivity): ShopFragment {
        AppPlayBaseActivity.appPlayer.openShop(hashMapOf())
        lateinit var shop: ShopFragment
        // Product names arrive after the shop is shown, so this waits until row 8, the last of
        // nine, shows its store name. The run block stores current into shop only once both checks
        // hold.
        waitUntil {
            val current = host(activity).childFragmentManager.primaryNavigationFragment as? ShopFragment
            current != null && itemText(current, 8, R.id.shop_item_name) == "Diamond 09" && run { shop = current; true }
        }
        return shop
    }

    private fun host(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.container_view) as NavHostFragment

    /**
     * Gives null while the row is not laid out or the binding is gone, so waitUntil keeps polling.
     */
    private fun itemText(shop: ShopFragment, position: Int, id: Int): String? =
        shop.getBinding()?.productList?.findViewHolderForAdapterPosition(position)
            ?.itemView?.findViewById<TextView>(id)?.text?.toString()

    private fun balanceText(shop: ShopFragment) = shop.getBinding()!!.balanceText.text.toString()

    /** Taps a product and waits for the payment sheet that the billing stand-in holds open. */
    private fun buy(shop: ShopFragment, position: Int) {
        shop.getBinding()!!.productList.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The flow appears only once the app has its order and launches billing, and its account
        // id matching the uin shows the uin was passed.
        waitUntil { BillingClient.getPendingFlow()?.obfuscatedAccountId == AppConfig.getInstance().getUin() }
    }

    private fun lastToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text?.toString()

    /**
     * Lazy, so the repository is built inside a test, after Robolectric has created the
     * application.
     */
    private val cache by lazy { OrderRepository(RuntimeEnvironment.getApplication()) }

    private fun cachedOrders() = runBlocking { cache.loadOrderItems() }

    @Test
    fun shopButtonOpensShopWithStoreNamesAndPricesAndBackLeavesIt() {
        val activity = startLoggedIn()
        val shop = openShop(activity)
        assertEquals(9, shop.getBinding()!!.productList.adapter!!.itemCount)
        for (i in 0 until 9) {
            assertEquals("Diamond 0${i + 1}", itemText(shop, i, R.id.shop_item_name))
            // The stub prices tier n at n dollars less one cent: i = 0 is diamond_01 at "$0.99
            // USD", i = 8 is diamond_09 at "$8.99 USD".
            assertEquals("$${i}.99 USD", itemText(shop, i, R.id.shop_item_price))
        }
        assertEquals("0", balanceText(shop))

        // Leaving the shop returns to the destination it was opened over, here the login page.
        shop.getBinding()!!.backButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.nav_login, host(activity).navController.currentDestination?.id)
    }

    @Test
    fun paidPurchaseIsVerifiedCreditedAndLeavesTheCache() {
        val shop = openShop(startLoggedIn())
        buy(shop, 1)
        val flow = BillingClient.getPendingFlow()!!
        assertEquals("diamond_02", flow.productId)
        BillingClient.completePendingFlow()

        waitUntil { balanceText(shop) == "100" }
        assertEquals(shop.getString(R.string.code_payment_success), lastToast())
        // The app sends the server's order id as the profile id, so parsing it gives the order
        // whose credit is looked up.
        assertEquals("diamond_02", server.pay.creditedProduct(flow.obfuscatedProfileId!!.toInt()))
        assertEquals(emptyList<OrderEntity>(), cachedOrders())
    }

    @Test
    fun refusedPurchaseStaysCachedAndIsCreditedOnceWhenReplayed() {
        val shop = openShop(startLoggedIn())
        // The server refuses verification from here on; finally turns it back on so later tests in
        // the class see a verifying server.
        server.pay.setVerifying(false)
        try {
            buy(shop, 0)
            val orderId = BillingClient.getPendingFlow()!!.obfuscatedProfileId!!.toInt()
            BillingClient.completePendingFlow()
            waitUntil { lastToast() == shop.getString(R.string.code_payment_error) }
            // A refused order stays in the cache under its order id and is not credited.
            assertEquals(listOf(orderId), cachedOrders().map { it.orderId })
            assertNull(server.pay.creditedProduct(orderId))

            // The next start binds the uin again, now with the server verifying.
            server.pay.setVerifying(true)
            val uin = AppConfig.getInstance().getUin()
            PurchaseManager.getInstance().bindUin(uin)
            waitUntil { cachedOrders().isEmpty() }
            // The cache is already empty, so this second bind has nothing to replay; a balance of
            // 50 then means the order was credited once.
            PurchaseManager.getInstance().bindUin(uin)
            // One second of main-looper time lets any work the second bind posted finish before
            // the balance is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val balance = runBlocking { AccountServerHelper.getBalance(AppConfig.getInstance().getAccountId()) }
            assertEquals(50L, balance)
        } finally {
            server.pay.setVerifying(true)
        }
    }

    @Test
    fun failedOrderCreationToastsTheError() {
        val shop = openShop(startLoggedIn())
        // An account the server does not know gets no order.
        AppConfig.getInstance().setAccount("A-unknown", AppConfig.getInstance().getUin(), "", 0)
        shop.getBinding()!!.productList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { lastToast() == shop.getString(R.string.code_payment_error) }
        // The stub keeps the pending flow in a static field across tests; it is null here because
        // every test that launches a flow also answers it.
        assertNull(BillingClient.getPendingFlow())
    }

    @Test
    fun orderRepositoryStoresListsAndDeletesOrders() {
        // The activity is built only for the app start-up it runs; its reference is not kept.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val repository = OrderRepository(RuntimeEnvironment.getApplication())
        val order = OrderEntity(7, "100000001", "diamond_03", 2, "GPA.1", 1, "{\"productId\":\"diamond_03\"}")
        runBlocking {
            repository.addOrderItem(order)
            // A second add with the same order id 7 does not replace the row: a fresh repository
            // still loads the first order.
            repository.addOrderItem(order.copy(paymentData = "second"))
            assertEquals(listOf(order), OrderRepository(RuntimeEnvironment.getApplication()).loadOrderItems())
            repository.removeOrderItem(7)
            assertEquals(emptyList<OrderEntity>(), repository.loadOrderItems())
        }
        // None of the seven constructor arguments is 15113, so OrderEntity supplies clientVersion
        // itself.
        assertEquals(15113, order.clientVersion)
    }
}
