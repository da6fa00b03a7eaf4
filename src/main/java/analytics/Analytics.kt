package analytics

import com.evlatro.api.report.ReportEventConstants.PrivateParams
import com.evlatro.api.report.ReportTrackingManager
import com.evlatro.common.util.DLog
import org.json.JSONObject
import settings.GameSettings

/**
 * 事件上报：每个事件成为一行，交给 ReportTrackingManager.reportData（init 之前的事件由它排队，init 后按顺序发出）。
 * A row holds page_id, referrer (the page shown before), button_name, event_code, content_id and
 * standby1..3; null values are left out.
 */
class Analytics private constructor() {

    companion object {
        private const val TAG = "Analytics"

        /** Paths of the report server, under GameSettings.getServerUrl(). */
        const val DATA_PATH = "/report/data"
        const val DEVICE_PATH = "/report/device"

        /** event_code of each kind of row */
        const val EVENT_VIEW = "view"
        const val EVENT_UPDATE_PAGE = "update_page"
        const val EVENT_CLICK = "click"
        const val EVENT_SUCCESS = "success"
        const val EVENT_START = "start"
        const val EVENT_END = "end"
        const val EVENT_REPORT = "event"

        private val instance = Analytics()

        @JvmStatic
        fun getInstance(): Analytics = instance
    }

    /** The page on screen (-1: none) and the one before it. */
    @Volatile
    private var currentPage = -1

    @Volatile
    private var referrer = -1

    /**
     * 初始化上报节点（表名为 appId），并上报设备信息。
     */
    fun init() {
        val server = GameSettings.getServerUrl().trimEnd('/')
        val manager = ReportTrackingManager.getInstance()
        manager.init(GameSettings.getApiId().toString(), server + DATA_PATH, server + DEVICE_PATH)
        manager.deviceCollectReport()
    }

    /** 页面展示 */
    fun reportPage(pageId: Int) {
        showPage(pageId)
        report(EVENT_VIEW, pageId)
    }

    /** The page on screen changed to [pageId] (-1: a screen without a page id). */
    fun updatePage(pageId: Int) {
        showPage(pageId)
        report(EVENT_UPDATE_PAGE, pageId)
    }

    fun reportClick(pageId: Int, buttonName: String, itemId: String?, value: String?, extra: JSONObject?) {
        report(EVENT_CLICK, pageId, buttonName, itemId, value, extra = extra)
    }

    /** The result of an action; sent urgent. */
    fun reportSuccess(pageId: Int, buttonName: String, itemId: String?, value: String?, extra: JSONObject?) {
        report(EVENT_SUCCESS, pageId, buttonName, itemId, value, extra = extra, urgent = true)
    }

    /** Start of a timed event; [endEvent] with the same id and name reports the seconds. */
    fun startEvent(pageId: Int, name: String) {
        report(EVENT_START, pageId, name)
    }

    fun endEvent(pageId: Int, name: String, seconds: String) {
        report(EVENT_END, pageId, name, standby1 = seconds)
    }

    fun reportEvent(pageId: Int, buttonName: String, contentId: String?, standby1: String?) {
        report(EVENT_REPORT, pageId, buttonName, contentId, standby1)
    }

    fun reportEvent(pageId: Int, buttonName: String, contentId: String?, standby1: String?, standby2: String?, extra: JSONObject?) {
        report(EVENT_REPORT, pageId, buttonName, contentId, standby1, standby2, extra)
    }

    private fun showPage(pageId: Int) {
        if (pageId != currentPage) {
            referrer = currentPage
            currentPage = pageId
        }
    }

    private fun report(
        eventCode: String,
        pageId: Int,
        buttonName: String? = null,
        contentId: String? = null,
        standby1: String? = null,
        standby2: String? = null,
        extra: JSONObject? = null,
        urgent: Boolean = false
    ) {
        val row = LinkedHashMap<String, Any>()
        row[PrivateParams.PageParam.PAGE_ID] = pageId
        row[PrivateParams.PageParam.REFERRER] = referrer
        row[PrivateParams.PageParam.EVENT_CODE] = eventCode
        buttonName?.let { row[PrivateParams.PageParam.BUTTON_NAME] = it }
        contentId?.let { row[PrivateParams.PageParam.CONTENT_ID] = it }
        standby1?.let { row[PrivateParams.Group3.STANDBY1] = it }
        standby2?.let { row[PrivateParams.Group3.STANDBY2] = it }
        extra?.let { row[PrivateParams.Group3.STANDBY3] = it.toString() }
        try {
            ReportTrackingManager.getInstance().reportData(row, urgent)
        } catch (e: Exception) {
            DLog.w(TAG, "report $eventCode of page $pageId failed: ${e.message}")
        }
    }
}
