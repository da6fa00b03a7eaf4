/*
 * Checks ReportDataHelper's table text: a null value is left out, a 32-character log_id is added,
 * and values with separator characters read back unchanged. Also checks that
 * DataReportNode.incrementSeq raises seq only when the text has one.
 */
package analytics

import com.evlatro.api.report.node.DataReportNode
import com.evlatro.api.report.table.ReportDataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The table text of data reports and the seq rule of their retries. */
@RunWith(RobolectricTestRunner::class)
class ReportTableTest {

    @Test
    fun tableTextKeepsValuesAndRetryRaisesSeq() {
        ReportDataHelper.TABLE_NAME = "T"
        // "skip" is null, so it is left out of the text.
        val text = ReportDataHelper.changeTableData(linkedMapOf<String, Any?>("a" to "x|y=z#", "skip" to null, "seq" to 3))
        assertEquals("x|y=z#", ReportDataHelper.getParamsValue("a", text))
        assertNull(ReportDataHelper.getParamsValue("skip", text))
        assertEquals(32, ReportDataHelper.getParamsValue("log_id", text)!!.length)

        // seq 3 becomes 4, and the other values stay unchanged.
        val retry = DataReportNode.incrementSeq(text)
        assertEquals("4", ReportDataHelper.getParamsValue("seq", retry))
        assertEquals("x|y=z#", ReportDataHelper.getParamsValue("a", retry))
    }

    @Test
    fun retryLeavesTextWithoutSeqOrTableAsItIs() {
        // Text without a seq, or without a table, comes back unchanged.
        assertEquals("T##a=1", DataReportNode.incrementSeq("T##a=1"))
        assertEquals("no table", DataReportNode.incrementSeq("no table"))
        // Changing a value in text without a table gives an empty string.
        assertEquals("", ReportDataHelper.changeParamsValue("no table", "seq", 1))
    }
}
