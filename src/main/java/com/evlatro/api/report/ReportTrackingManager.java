/*
 * Singleton that owns two report nodes, one for event data and one for device collection, plus the
 * session, server-time, country and IP state that the device-collection reply fills in. init must
 * run to create the nodes. reportData calls made before then, while dataReportParam is still
 * empty, are queued as PendingReport entries, which init sends. deviceCollectReport sends a
 * device_collect action built by buildDeviceParams. On a code-0 reply it stores the reply's data
 * under "device_report" in SimplePreference, then updates country, IP, register info and the
 * server-time offset. The country, IP and register-info getters fall back to that stored copy
 * while the in-memory value is empty.
 */
package com.evlatro.api.report;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.evlatro.api.SdkConfig;
import com.evlatro.api.network.NetworkStateManager;
import com.evlatro.api.report.node.DataReportNode;
import com.evlatro.api.report.node.DeviceReportNode;
import com.evlatro.api.report.node.ReportNodeImpl;
import com.evlatro.api.report.table.ReportDataHelper;
import com.evlatro.api.report.util.ReportUtil;
import com.evlatro.api.utils.IdDevice;
import com.miniworld.report.http.ReportCallback;
import com.miniworld.report.utils.MiniReportLog;

import deviceinfo.DeviceInfo;

import settings.GameSettings;

import sysinfo.IpAddressHelper;
import locale.LocaleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.appplay.lib.CommonNatives;
import org.appplay.lib.utils.SimplePreference;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportTrackingManager {

    /**
     * Values for serviceTimeObtainState. The state is UNKNOW until deviceCollectReport's callback
     * marks it as success or failure.
     */
    public static final int OBTAIN_SERVICE_STATE_FAIL = -1;
    public static final int OBTAIN_SERVICE_STATE_SUCCESS = 1;
    public static final int OBTAIN_SERVICE_STATE_UN_KNOW = 0;
    public static final String REPORT_DATA_NODE = "REPORT_DATA_NODE";
    public static final String REPORT_DEVICE_NODE = "REPORT_DEVICE_NODE";

    public static volatile ReportTrackingManager instance = null;

    public volatile String sessionId = "";

    public volatile String lastSessionId = "";

    public volatile String serviceCountry = "";

    public volatile String deviceIp = "";

    public volatile String serviceIp = "";

    public int serviceTimeObtainState = OBTAIN_SERVICE_STATE_UN_KNOW;

    /**
     * 本地时间与服务器时间的差值（秒），用于根据本地时间计算服务器时间
     */
    public int serviceTimeOffset = 0;

    /**
     * The raw data string from the last successful device-collection reply.
     */
    public String deviceRegisterInfo;

    /**
     * Set by getDeviceRegisterInfo when it has to fall back to the stored copy. The next device
     * reply then also hands its data to CommonNatives.
     */
    public boolean registerInfoGetFail;

    public long serviceFirstTime;

    public volatile long sessionStartTime;

    /**
     * Holds PendingReport entries queued before init. init sends them and then sets this field to
     * null.
     */
    public ArrayList pendingReports;

    /**
     * init fills this with reportUrl. reportData uses it to tell "init not run yet" (queue the
     * report) from "init ran but no data node" (log an error).
     */
    public String dataReportParam = "";

    /**
     * Keyed by REPORT_DATA_NODE and REPORT_DEVICE_NODE and filled by init. Both node getters
     * return null before init.
     */
    public final Map reportNodes = new ConcurrentHashMap();

    private ReportTrackingManager() {
        // Debug builds log at level 1; other builds log at level 4.
        if (SdkConfig.DEBUG) {
            MiniReportLog.setLogLevel(1);
        } else {
            MiniReportLog.setLogLevel(4);
        }
    }

    public static ReportTrackingManager getInstance() {
        if (instance == null) {
            synchronized (ReportTrackingManager.class) {
                if (instance == null) {
                    instance = new ReportTrackingManager();
                }
            }
        }

        return instance;
    }

    /**
     * 采集设备信息
     */
    public final JSONObject buildDeviceParams() {
        // A JSONException from any put stops the filling. The object is returned holding only the
        // fields added before the failure.
        JSONObject deviceParams = new JSONObject();
        try {
            final Application context = GameSettings.getApplication();

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_TIME, System.currentTimeMillis() / 1000);

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_LANG_OS,
                    LocaleManager.getInstance().getOsLanguage());

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_DEVICE_OS_VERSION,
                    DeviceInfo.getOsVersion());

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_TIME_ZONE,
                    ReportUtil.timeZone() * 60);

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_SEND_SEQ, 1);

            // Milliseconds elapsed since GameSettings' start time.
            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_COST,
                    System.currentTimeMillis() - GameSettings.getStartTime());

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_GOOGLE_ADID,
                    IdDevice.getAdId());

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_LANG_APP,
                    LocaleManager.getInstance().getAppLanguage());

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_DEVICE_MODEL,
                    DeviceInfo.getModel());

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_DEVICE_VENDOR, Build.MANUFACTURER);

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_DEVVICER_ESOLUTION,
                    DeviceInfo.getScreenWidth(context)
                            + "*"
                            + DeviceInfo.getScreenHeight(context));

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_DEVICE_RAM,
                    DeviceInfo.getRam(context));

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_DEVICE_ROM,
                    DeviceInfo.getRom(GameSettings.getApplication()));

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_MOBOP_CODE,
                    DeviceInfo.getOperatorCode(context));

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_MOBOP_ID, DeviceInfo
                    .getOperatorId(context));

            // The literal keys here and below match DeviceParams.REQUEST_ID, DEVICE_PLAT and
            // DEVICE_APN.
            deviceParams.put("request_id", ReportUtil.getUUID32());

            deviceParams.put(ReportEventConstants.DeviceParams.EVENT_CREATE_COST,
                    System.currentTimeMillis()
                            - GameSettings.getStartTime());

            deviceParams.put("device_plat", 2);
            deviceParams.put("device_apn", String.valueOf(NetworkStateManager.getInstance().getNetworkType()));

        } catch (JSONException error) {
            MiniReportLog.e("deviceCollect -> error : " + error.getMessage());
        }
        return deviceParams;
    }

    public final ReportNodeImpl getDataReportNode() {
        return (ReportNodeImpl) this.reportNodes.get(REPORT_DATA_NODE);
    }

    public final ReportNodeImpl getDeviceReportNode() {
        return (ReportNodeImpl) this.reportNodes.get(REPORT_DEVICE_NODE);
    }

    /**
     * init must have run, because the device node is looked up without a null check.
     */
    public void deviceCollectReport() {
        getDeviceReportNode().setReportCallback(new ReportCallback() {
            @Override
            public void onFailure(String errorMsg) {
                MiniReportLog.w("deviceCollectReport -> errorMsg : " + errorMsg);
                ReportTrackingManager.getInstance().touchServiceTimeObtainFail();
            }

            @Override
            public void onResponse(String reportId, String response, int date) {
                try {
                    MiniReportLog.i("deviceCollectReport -> response : " + response);

                    // An empty reply returns without touching serviceTimeObtainState, which keeps
                    // its earlier value.
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }

                    JSONObject responseObject = new JSONObject(response);
                    // A missing or non-zero code, or a missing data field, also returns silently.
                    // Only onFailure and thrown exceptions mark the state as failed.
                    if (!(responseObject.has("code") && responseObject
                            .getInt("code") == 0)
                            || !responseObject.has("data")) {
                        return;
                    }

                    if (TextUtils.isEmpty(responseObject.getString("data"))) {
                        return;
                    }

                    final String dataStr = responseObject.getString("data");
                    if (TextUtils.isEmpty(dataStr)) {
                        return;
                    }

                    // The data string is stored before it is parsed. If it is not a JSON object,
                    // it is still saved, but the parse then throws and marks the state as failed.
                    SimplePreference.putString("device_report", dataStr,
                            GameSettings
                                    .getApplication());

                    JSONObject dataObject = new JSONObject(dataStr);
                    if (dataObject.has("country") && !TextUtils.isEmpty(dataObject.getString("country"))) {
                        ReportTrackingManager.this.setServiceCountry(dataObject.getString("country"));
                    }
                    if (dataObject.has("ip") && !TextUtils.isEmpty(dataObject.getString("ip"))) {
                        ReportTrackingManager.this.setServiceIp(dataObject
                                .getString("ip"));
                    }

                    // The native side gets the data only when an earlier getDeviceRegisterInfo
                    // call had found the info empty.
                    setDeviceRegisterInfo(dataStr);
                    if (ReportTrackingManager.this.isRegisterInfoGetFail()) {
                        CommonNatives.setDeviceRegisterInfo(dataStr);
                    }

                    // last_time is read as an int of seconds. If it is missing, the exception
                    // marks the state as failed, even though country, IP and register info were
                    // already updated.
                    JSONObject dateObject = new JSONObject(dataStr);
                    ReportTrackingManager.getInstance().setServiceTime(dateObject
                            .getInt("last_time"));
                    ReportTrackingManager.getInstance().touchServiceTimeObtainSuccess();
                } catch (Exception error) {
                    MiniReportLog.w("deviceCollectReport -> callback error : " + error.getMessage());
                    ReportTrackingManager.getInstance().touchServiceTimeObtainFail();
                }
            }
        });

        // If building the action fails, the report is still sent, with no "actions" entry.
        Map<String, Object> param = new HashMap<String, Object>();
        try {
            JSONObject actionObject = new JSONObject();
            actionObject.put("device_collect", buildDeviceParams());
            param.put("actions", actionObject);
        } catch (Exception error) {
            MiniReportLog.e("deviceCollectReport -> param error : " + error.getLocalizedMessage());
        }
        // 131072 is the same flag value that reportData passes for urgent reports.
        getDeviceReportNode().startReport(param, 131072);
    }

    /**
     * Cached lazily: once deviceIp is non-empty it is not looked up again.
     */
    public String getDeviceIp() {
        if (TextUtils.isEmpty(deviceIp)) {
            deviceIp = IpAddressHelper.getIpAddress();
        }

        return deviceIp;
    }

    /**
     * The fallback sets registerInfoGetFail and returns the stored copy without caching it in
     * deviceRegisterInfo.
     */
    public String getDeviceRegisterInfo() {
        if (!TextUtils.isEmpty(deviceRegisterInfo)) {
            return deviceRegisterInfo;
        } else {
            registerInfoGetFail = true;
            return SimplePreference.getString("device_report", "",
                    GameSettings.getApplication());
        }
    }

    public String getLastSessionId() {
        return lastSessionId;
    }

    /**
     * The stored copy is parsed on every call while serviceCountry is empty. An empty stored
     * string makes the JSONObject constructor throw; that is printed, and the empty field is
     * returned.
     */
    public String getServiceCountry() {
        if (TextUtils.isEmpty(serviceCountry)) {
            try {
                String deviceReport = SimplePreference.getString("device_report", "",
                        GameSettings
                                .getApplication());

                JSONObject responseObject = new JSONObject(deviceReport);
                if (responseObject.has("country") && !TextUtils.isEmpty(responseObject.getString("country"))) {
                    return responseObject.getString("country");
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        return serviceCountry;
    }

    public long getServiceFirstTime() {
        return serviceFirstTime;
    }

    /**
     * Same fallback as getServiceCountry, except that an empty stored string returns early without
     * parsing.
     */
    public String getServiceIp() {
        if (TextUtils.isEmpty(serviceIp)) {
            try {
                String deviceReport = SimplePreference.getString("device_report", "",
                        GameSettings
                                .getApplication());

                if (TextUtils.isEmpty(deviceReport)) {
                    return serviceIp;
                }

                JSONObject responseObject = new JSONObject(deviceReport);
                if (responseObject.has("ip") && !TextUtils.isEmpty(responseObject.getString("ip"))) {
                    return responseObject.getString("ip");
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        return serviceIp;
    }

    /**
     * 获取服务器时间
     */
    public long getServiceTime() {
        // The offset is local time minus server time, so subtracting it gives server time. For
        // example, a local time of 1000 with last_time 990 gives an offset of 10, so a later local
        // time of 1500 reads as 1490.
        return (System.currentTimeMillis() / 1000) - serviceTimeOffset;
    }

    public int getServiceTimeObtainState() {
        return serviceTimeObtainState;
    }

    /**
     * lastSessionId takes sessionId before any new id is made. On the first call it becomes empty;
     * after that it equals the current id, because sessionId is never reset here.
     */
    public String getSessionId() {
        lastSessionId = sessionId;
        if (TextUtils.isEmpty(sessionId)) {
            synchronized (ReportTrackingManager.class) {
                if (TextUtils.isEmpty(sessionId)) {
                    // Session start is stored in seconds and set only when the id is first
                    // created.
                    sessionStartTime = System.currentTimeMillis() / 1000;
                    sessionId = ReportUtil.getUUID32();
                }
            }
        }
        return sessionId;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    /**
     * Sets a static table name, then builds both nodes, replacing any nodes made by an earlier
     * call.
     */
    public void init(String appId, String reportUrl, String reportKey) {
        ReportDataHelper.TABLE_NAME = appId;

        dataReportParam = reportUrl;

        DataReportNode dataReportNode = new DataReportNode();
        dataReportNode.init(reportUrl);
        this.reportNodes.put(REPORT_DATA_NODE, dataReportNode);

        DeviceReportNode deviceReportNode = new DeviceReportNode();
        deviceReportNode.init(reportKey);
        this.reportNodes.put(REPORT_DEVICE_NODE, deviceReportNode);

        // Every queued report except the last goes out through plain startReport. The last one
        // goes through reportData as urgent if any queued report was urgent. For example, [normal,
        // urgent, normal] sends the first two plainly and the third as urgent.
        if (this.pendingReports != null && !this.pendingReports.isEmpty()) {
            int size = this.pendingReports.size();
            boolean isUrgent = false;
            for (int i = 0; i < size; i++) {
                if (((PendingReport) this.pendingReports.get(i)).urgent) {
                    isUrgent = true;
                }
                if (i == size - 1
                        && isUrgent) {
                    reportData(((PendingReport) this.pendingReports.get(i)).data,
                            true);
                } else {
                    dataReportNode.startReport(((PendingReport) this.pendingReports.get(i)).data);
                }
            }
        }
        this.pendingReports = null;
    }

    public boolean isRegisterInfoGetFail() {
        return registerInfoGetFail;
    }

    /**
     * Three outcomes: queue the report while init has not run, log an error when init ran but the
     * node is missing, or send the report with or without the urgent flag.
     */
    public void reportData(Map<String, Object> data, Boolean urgent) {
        if (getDataReportNode() == null) {
            if (TextUtils.isEmpty(dataReportParam)) {
                if (this.pendingReports == null) {
                    this.pendingReports = new ArrayList();
                }
                this.pendingReports.add(new PendingReport(data, urgent));
            } else {
                MiniReportLog.e("No ReportNodeImpl!");
            }
        } else if (urgent) {
            getDataReportNode().startReport(data, 131072);
        } else {
            getDataReportNode().startReport(data);
        }
    }

    public void setDeviceRegisterInfo(String deviceRegisterInfo) {
        this.deviceRegisterInfo = deviceRegisterInfo;
    }

    public void setServiceCountry(String serviceCountry) {
        this.serviceCountry = serviceCountry;
    }

    public void setServiceFirstTime(long serviceFirstTime) {
        this.serviceFirstTime = serviceFirstTime;
    }

    public void setServiceIp(String serviceIp) {
        this.serviceIp = serviceIp;
    }

    /**
     * 初始化服务器时间信息
     */
    public void setServiceTime(long serviceTime) {
        // Stores local seconds minus server seconds, narrowed to int; getServiceTime reverses
        // this.
        this.serviceTimeOffset = (int) ((System.currentTimeMillis() / 1000) - serviceTime);
    }

    public void touchServiceTimeObtainFail() {
        this.serviceTimeObtainState = OBTAIN_SERVICE_STATE_FAIL;
    }

    public void touchServiceTimeObtainSuccess() {
        this.serviceTimeObtainState = OBTAIN_SERVICE_STATE_SUCCESS;
    }

    /**
     * One queued reportData call, kept until init sends it.
     */
    public static class PendingReport {
        public Map data;
        public Boolean urgent;

        public PendingReport(Map<String, Object> data, Boolean urgent) {
            this.data = data;
            this.urgent = urgent;
        }
    }
}
