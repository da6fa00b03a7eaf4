/*
 * Checks how the app tracks the network under Robolectric: the code the engine and
 * NetworkStateManager give after a connectivity broadcast, signal levels from wifi RSSI and mobile
 * dBm, and a DNS cache that a network change clears. The helpers write into the shadow
 * ConnectivityManager and WifiManager, and connect also broadcasts the change. Each test first
 * starts the main activity through startMain.
 */
package com.evlatro.api.network

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import com.evlatro.api.EngineTest
import com.tencent.msdk.dns.HttpDnsCache
import com.tencent.msdk.dns.MSDKDnsResolver
import com.tencent.msdk.dns.b_2
import org.appplay.lib.CommonNatives
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

/** A signal reading with a fixed dBm, as the radio would give. */
class FixedDbm(private val dbm: Int) : SignalStrength() {
    /**
     * Returns the given dBm whatever the base readings hold, so each call feeds the listener
     * exactly one value.
     */
    override fun getDbm(): Int = dbm
}

@RunWith(RobolectricTestRunner::class)
class NetworkStateTest : EngineTest() {
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val cm get() = shadowOf(app.getSystemService(ConnectivityManager::class.java))

    /**
     * Builds a connected, available NetworkInfo of the given type and subtype.
     */
    private fun network(type: Int, subtype: Int = 0): NetworkInfo =
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED)

    private fun connect(info: NetworkInfo?) {
        // Sets the active network, then broadcasts CONNECTIVITY_ACTION and drains the main looper
        // so receivers have run before the assertions.
        cm.setActiveNetworkInfo(info)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
    }

    private fun wifi(rssi: Int, ssid: String = "home") {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setRssi(rssi)
        shadowOf(info).setSSID(ssid)
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    }

    @Test
    fun aConnectivityBroadcastGivesTheEngineTheNewNetworkCode() {
        startMain()
        // Each pair holds a network and the code both queries must give: wifi 1, none 0, then 2 to
        // 5 for EDGE, HSPA, LTE and NR.
        val cases = listOf(
            network(ConnectivityManager.TYPE_WIFI) to 1,
            null to 0,
            network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE) to 2,
            network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA) to 3,
            network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE) to 4,
            network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR) to 5,
        )
        for ((info, code) in cases) {
            connect(info)
            assertEquals(code, CommonNatives.getNetworkState())
            assertEquals(code, NetworkStateManager.getInstance().getNetworkType())
        }
    }

    @Test
    fun signalLevelsFollowWifiRssiAndMobileDbmBands() {
        startMain()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE)
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI))
        // RSSI bands: -40 gives 3, -70 gives 2 and -80 gives 1.
        for ((rssi, level) in listOf(-40 to 3, -70 to 2, -80 to 1)) {
            wifi(rssi)
            assertEquals(level, NetworkStateManager.getInstance().getNetworkSignalLevel())
        }

        val levels = mutableListOf<Int>()
        // The listener hands each computed level to the lambda, judged against the active network
        // at the time of the reading.
        val listener = MyPhoneStateListener().apply { setup(app) { levels += it } }
        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE))
        // On LTE, -85 gives 3, -95 gives 2, -105 gives 1, and the positive 5 also gives 1.
        listOf(-85, -95, -105, 5).forEach { listener.onSignalStrengthsChanged(FixedDbm(it)) }
        // Off 4G every reading is level 1.
        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA))
        listener.onSignalStrengthsChanged(FixedDbm(-60))
        assertEquals(listOf(3, 2, 1, 1, 1), levels)

        // On mobile the first query answers the starting level and starts listening to the radio;
        // the next answers its last reading.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Removing the wifi network and registering LTE makes the manager answer from the mobile
        // side.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null)
        val lte = network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte)
        cm.setActiveNetworkInfo(lte)
        assertEquals(3, NetworkStateManager.getInstance().getNetworkSignalLevel())
        val radio = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // Polled until the radio shadow holds a listener, then again until the -97 dBm reading
        // shows as level 2.
        waitUntil { radio.listener != null }
        radio.setSignalStrength(FixedDbm(-97))
        waitUntil { NetworkStateManager.getInstance().getNetworkSignalLevel() == 2 }
    }

    @Test
    fun httpDnsCacheIsClearedWhenTheNetworkChanges() {
        startMain()
        val cache = MSDKDnsResolver.b
        cache["a.example"] = b_2()
        cache["b.example"] = b_2()
        HttpDnsCache.a("a.example")
        assertEquals(setOf("b.example"), cache.keys)
        // A connectivity broadcast must empty the whole cache, including entries added before it.
        connect(network(ConnectivityManager.TYPE_WIFI))
        assertTrue(cache.isEmpty())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE)
        wifi(-50, "cafe")
        // Expected labels: wifi, with the SSID copied into the entry; 4G on LTE; and an empty
        // string with no active network.
        val entry = b_2()
        assertEquals("wifi", HttpDnsCache.a(app, entry))
        assertTrue(entry.ssid.contains("cafe"))
        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE))
        assertEquals("4G", HttpDnsCache.a(app, null))
        cm.setActiveNetworkInfo(null)
        assertEquals("", HttpDnsCache.a(app, null))
    }
}
