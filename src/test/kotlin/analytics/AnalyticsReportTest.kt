/*
 * Runs the app's report tracking against the server that ServerTest starts, and reads what arrived
 * through server.reports. drain sends one filler row and waits for it, so earlier reports have
 * been received before a test looks. The tests cover the device report and the server values it
 * stores, one row per analytics call, events held until init, seq on retries, device-state results
 * when sends fail, refusal of a bad sign, and the Singular setup.
 */
package analytics

import app.startup.AppBootstrap
import com.evlatro.api.report.ReportTrackingManager
import com.evlatro.api.utils.IdDevice
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.SingularSdk
import settings.GameSettings
import singular.SingularManager
import stubserver.ReportRoutes
import testsupport.ServerTest
import java.net.ServerSocket

/** Report tracking from the app's start to the report server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsReportTest : ServerTest() {

    /**
     * A getter, so every read takes the current instance. One test sets
     * ReportTrackingManager.instance to null.
     */
    private val manager get() = ReportTrackingManager.getInstance()

    private fun rows() = server.reports.dataRows()

    /** Sends a row and waits for it: reports go one after another, so all before it are done. */
    private fun drain() {
        val count = rows().size
        // Page id 1 is only a marker; what matters is that its row arrives.
        Analytics.getInstance().reportPage(1)
        waitUntil { rows().size > count }
    }

    @Test
    fun startReportsTheDeviceAndTakesTheServerAnswer() {
        // drain first, so the device report sent at startup has been received.
        drain()
        val collect = server.reports.deviceReports().last().getJSONObject("actions").getJSONObject("device_collect")
        // send_seq 1 marks the first attempt of that report.
        assertEquals(1, collect.getInt("send_seq"))
        assertEquals("", collect.getString("adid")) // AdvertisingIdClient fails here
        // State 1 is the answered state: country, ip and the time offset (within 2 of zero) were
        // stored from the server's answer.
        assertEquals(1, manager.serviceTimeObtainState)
        assertEquals("US", manager.serviceCountry)
        assertEquals("127.0.0.1", manager.serviceIp)
        assertTrue(Math.abs(manager.serviceTimeOffset) <= 2)
        assertTrue(JSONObject(manager.deviceRegisterInfo).has("last_time"))
        // The device id is 32 lowercase hex characters.
        assertTrue(IdDevice.getDeviceId(GameSettings.getApplication()).matches(Regex("[0-9a-f]{32}")))
    }

    @Test
    fun eachEventIsOneSignedRow() {
        val before = rows().size
        val analytics = Analytics.getInstance()
        // The eight calls below should give eight rows, in call order. updatePage also counts as a
        // row.
        analytics.startEvent(10000, "AppLoading")
        analytics.endEvent(10000, "AppLoading", "3")
        analytics.reportPage(10001)
        // The nickname contains '|', '#' and '=' to check that extra JSON survives the table text
        // intact.
        analytics.reportClick(10001, "CreateRole", "avatar1", "7", JSONObject().put("nickname", "Ann|#="))
        analytics.reportSuccess(10001, "CreateRole", "avatar1", "7", null)
        analytics.updatePage(-1)
        analytics.reportEvent(10011, "buy", "trade-1", "42")
        analytics.reportEvent(10011, "buy", null, "1", "500", JSONObject().put("currency", 2))
        waitUntil { rows().size >= before + 8 }

        val rows = rows().drop(before)
        assertEquals(listOf("start", "end", "view", "click", "success", "update_page", "event", "event"),
            rows.map { it.get("event_code") })
        // Every row has the same table, seq "1" (a first attempt) and a non-empty device id.
        assertTrue(rows.all { it.table == "120020100" && it.get("seq") == "1" && it.get("device_id")!!.isNotEmpty() })
        assertEquals("3", rows[1].get("standby1"))
        assertEquals("Ann|#=", JSONObject(rows[3].get("standby3")!!).getString("nickname"))
        // The update_page row (index 5) has 10001, the page reported before it, as referrer.
        assertEquals("10001", rows[5].get("referrer"))
        assertEquals("trade-1", rows[6].get("content_id"))
        // The sixth argument, "500", is sent as standby2.
        assertEquals("500", rows[7].get("standby2"))
    }

    @Test
    fun eventsBeforeInitAreSentInOrderAfterIt() {
        drain()
        val before = rows().size
        // Without an instance, Analytics holds the events instead of sending them.
        ReportTrackingManager.instance = null
        Analytics.getInstance().reportClick(1, "first", null, null, null)
        Analytics.getInstance().reportSuccess(1, "second", null, null, null)
        // A fixed wait; no row may arrive before init.
        Thread.sleep(300)
        assertEquals(before, rows().size)

        Analytics.getInstance().init()
        waitUntil { rows().size >= before + 2 }
        // Held events go out in the order they were made.
        assertEquals(listOf("first", "second"), rows().drop(before).map { it.get("button_name") })
    }

    @Test
    fun aRefusedSendIsRetriedWithTheNextSeq() {
        drain()
        val before = rows().size
        // The server refuses the next send, so the row that arrives is the retry, with seq raised
        // from 1 to 2.
        server.reports.failNext(1)
        Analytics.getInstance().reportPage(10011)
        waitUntil { rows().size > before }
        assertEquals("2", rows().last().get("seq"))
    }

    @Test
    fun deviceStateFailsWithoutServerAndStaysOnAnError() {
        drain()
        // A refused answer (code 503 after every retry) leaves the state as it was.
        manager.serviceTimeObtainState = ReportTrackingManager.OBTAIN_SERVICE_STATE_UN_KNOW
        // Three refusals cover every retry of the device report.
        server.reports.failNext(3)
        manager.deviceCollectReport()
        // drain makes sure the refused device report has finished before the state is checked.
        drain()
        assertEquals(0, manager.serviceTimeObtainState)

        // No answer at all marks it failed.
        val closedPort = ServerSocket(0).use { it.localPort }
        // The device URL points at a port that was just freed, so connecting fails and the state
        // becomes -1.
        manager.init("120020100", server.url() + ReportRoutes.DATA_PATH, "http://127.0.0.1:$closedPort/report/device")
        manager.deviceCollectReport()
        waitUntil { manager.serviceTimeObtainState == -1 }
    }

    @Test
    fun serverRefusesABadSign() {
        val rejected = server.reports.rejectedCount()
        // A body with a wrong sign "00" gets code 401 in the JSON answer, and the server counts
        // one more rejection.
        val body = "120020100##page_id=1".toByteArray().toRequestBody("text/plain".toMediaType())
        val request = Request.Builder().url(server.url() + ReportRoutes.DATA_PATH + "?timestamp=1&sign=00").post(body).build()
        val answer = OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
        assertEquals(401, answer.getInt("code"))
        assertEquals(rejected + 1, server.reports.rejectedCount())
    }

    @Test
    fun singularGetsConfigAndEvents() {
        // initAnalytics hands the Singular config over; the event reported afterwards is the last
        // one recorded.
        AppBootstrap.instance.initAnalytics()
        SingularManager.getInstance().reportEvent("login_success")
        assertEquals("YOUR_APP_KEY", SingularSdk.getConfig().apiKey)
        assertEquals("login_success", SingularSdk.getEvents().last())
    }
}
