/*
 * Checks the key-value map the ad parameter builder produces for a request: which device
 * identifier it picks and under which kind label, when the previous app set id, the limit flag and
 * the app key appear, and the interval since the app set id was last read. The output also depends
 * on the AdSettings and Device singletons, so the after-hook puts them back to their defaults to
 * keep tests apart.
 */
package app.adparams

import app.config.AppConfig
import org.junit.*
import org.junit.Assert.*

class AdParamsBuilderTest {

    @After
    fun reset() {
        AdSettings.getInstance().setSdidEnabled(false)
        AdSettings.getInstance().setCustomSdid(null)
        AdSettings.getInstance().setAsidReadTime(0)
        Device.getInstance().setSdid(null, false)
    }

    // Builds a request with a null first argument and an AppConfig carrying key-1 and the limit
    // flag.
    private fun params(ids: DeviceIds, limited: Boolean = false) =
        AdParamsBuilder().addParams(AdRequest(null, ids, AppConfig("key-1", limited)))

    @Test
    fun identifierIsTheFirstAvailableInTheWrittenOrder() {
        val ids = DeviceIds().apply {
            amid = "AM"; aifa = "AI"; oaid = "OA"; imei = "IM"; asid = "AS"; androidId = "AN"
        }
        AdSettings.getInstance().setSdidEnabled(true)
        Device.getInstance().setSdid("SD", false)
        // With SDID enabled and set, k is SDID, u carries its value and aifa is still sent; a
        // limited request drops aifa but keeps asid.
        params(ids).let { assertEquals(listOf("SDID", "SD", "AI"), listOf(it["k"], it["u"], it["aifa"])) }
        params(ids, limited = true).let { assertEquals(listOf("SDID", null, "AS"), listOf(it["k"], it["aifa"], it["asid"])) }

        Device.getInstance().setSdid(null, false)
        // Each step clears the id that won and expects the next in line: AMID, AIFA, OAID, IMEI,
        // ASID, then ANDI; a limited request skips AIFA, IMEI and the Android id, so with only
        // that one left it yields no kind.
        fun kind(limited: Boolean = false) = params(ids, limited)["k"]
        assertEquals("AMID", kind())
        ids.amid = null
        assertEquals("AIFA", kind())
        assertEquals("OAID", kind(limited = true))
        ids.aifa = null
        assertEquals("OAID", kind())
        ids.oaid = null
        assertEquals("IMEI", kind())
        assertEquals("ASID", kind(limited = true))
        ids.imei = null
        assertEquals("ASID", kind())
        ids.asid = null
        assertEquals("ANDI", kind())
        assertNull(kind(limited = true))
    }

    @Test
    fun previousAsidLimitAndIntervalRules() {
        val ids = DeviceIds().apply { asid = "abc"; previousAsid = "ABC" }
        // A previous id that differs from asid only in letter case is left out; a distinct one
        // goes out as pasid.
        assertFalse("pasid" in params(ids))
        ids.previousAsid = "old"
        assertEquals("old", params(ids)["pasid"])

        assertFalse("lim" in params(ids))
        assertEquals("1", params(ids, limited = true)["lim"])
        assertEquals("key-1", AdParamsBuilder().addConfigParams(AppConfig("key-1", false))["a"])

        // A read time of 0, as the after-hook sets, gives no interval entry; a read 5000 ms ago
        // gives at least 5.0 seconds.
        assertFalse("asid_timeinterval" in AdParamsBuilder())
        AdSettings.getInstance().setAsidReadTime(System.currentTimeMillis() - 5000)
        assertTrue(AdParamsBuilder()["asid_timeinterval"]!!.toDouble() >= 5.0)
        // the builder marked the app set id as read just now
        assertTrue((AdParamsBuilder()["asid_timeinterval"]?.toDouble() ?: 0.0) < 1.0)
    }
}
