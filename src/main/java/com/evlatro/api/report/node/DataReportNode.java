/*
 * Registers and drives a reporting node that sends gzip-compressed game event data through the
 * MiniReportApi library. init builds a NodeInfo holding fixed and per-report parameters and the
 * interceptors for request body, response, retry and signed URL, then registers it under
 * "REPORT_DATA_NODE". The two startReport overloads hand data maps to the library under that same
 * name, so init must run before any report is started. The static helpers are the interceptor
 * bodies and the suppliers for the dynamic parameters. Library callbacks are forwarded to whatever
 * listener is stored in reportCallback when they arrive.
 */
package com.evlatro.api.report.node;

import android.app.Application;
import android.text.TextUtils;

import com.evlatro.api.network.NetworkStateManager;
import com.evlatro.api.report.ReportTrackingManager;
import com.evlatro.api.report.table.ReportDataHelper;
import com.evlatro.api.report.util.GZipUtil;
import com.evlatro.api.report.util.ReportUtil;
import com.evlatro.api.report.util.RequestSignUtil;
import com.evlatro.api.utils.IdDevice;
import com.zentelio.miniworld.util.UrlUtils;
import com.miniworld.report.MiniReportApi;
import com.miniworld.report.data.ReportDataType;
import com.miniworld.report.http.ReportCallback;
import com.miniworld.report.http.ReportFormatType;
import com.miniworld.report.node.NodeInfo;
import com.miniworld.report.node.interceptor.ReportRequestDataInterceptor;
import com.miniworld.report.params.NodeCommonParams;
import com.miniworld.report.utils.MiniReportLog;

import settings.GameSettings;

import locale.LocaleManager;

import region.RegionUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 游戏数据上报节点
 */
public class DataReportNode implements ReportNodeImpl {

    /**
     * Listener that receives forwarded library callbacks; it is read when each callback fires, so
     * it may be set before or after init, and while it is null results are silently dropped.
     */
    public ReportCallback reportCallback;

    @Override
    public void init(String reportHost) {
        Application application = GameSettings.getApplication();
        // The node name must match the one used in initNode and startReport, or reports go to no
        // registered node.
        NodeInfo nodeInfo = new NodeInfo("REPORT_DATA_NODE", reportHost);
        nodeInfo.setReportFormatType(ReportFormatType.RAW); // 不作格式化
        nodeInfo.setBehaviorFlags(0);
        nodeInfo.setReportDataType(ReportDataType.CUSTOMIZE); // 自定义结构
        String sysCountry = RegionUtil.getSystemCountry(application);

        // Values given to addParams are evaluated once, here in init, so app version, locale, time
        // zone and the session fields keep their init-time values; addDynamicParams entries are
        // suppliers whose values the library fetches through the static getters below.
        nodeInfo.setNodeCommonParams(
                NodeCommonParams.build()
                        .addHeaderParams("Content-Type", "text/##|")
                        .addHeaderParams("gzip", "true")
                        .addParams("app_version", GameSettings.getAppVersion())
                        .addDynamicParams("ip_adress", DataReportNode::getDeviceIp)
                        .addDynamicParams("device_id", DataReportNode::getDeviceId)
                        .addDynamicParams("apn", DataReportNode::getApn)
                        .addParams("plat", "Android")
                        .addParams("apply_id", com.evlatro.api.SdkConfig.getInstance().getWidth())
                        .addParams("country", sysCountry + "#" + sysCountry + "#")
                        .addParams("lang", LocaleManager.getInstance().getLanguage() + "#" + LocaleManager.getInstance().getCountry())
                        .addParams("utc_offset", ReportUtil.timeZone())
                        .addDynamicParams("uin", DataReportNode::getUin)
                        .addDynamicParams("upload_time", DataReportNode::getServiceTime)
                        .addParams("session_id", ReportTrackingManager.getInstance().getSessionId())
                        .addParams("last_session_id", ReportTrackingManager.getInstance().getLastSessionId())
                        .addParams("session_start_time", ReportTrackingManager.getInstance().getSessionStartTime())
        );

        // 响应拦截器 -- 响应code为0时表示成功
        nodeInfo.setResponseInterceptor(DataReportNode::isSuccessResponse);
        // On retry the stored payload is rewritten so its seq is one higher than the failed
        // attempt.
        nodeInfo.setReportRetryInterceptor(DataReportNode::incrementSeq);
        nodeInfo.setRequestDataInterceptor(new ReportRequestDataInterceptor() {
            @Override
            public String customizeMachining(Map dataMap) {
                // Turns the raw map into the node's custom table-format string.
                return ReportDataHelper.changeTableData(dataMap);
            }

            @Override
            public RequestBody machinedRequestBody(String dataString) {
                RequestBody body = null;
                try {
                    // The body is the gzip of the platform-default byte encoding of the string,
                    // matching the "gzip" header set above.
                    byte[] gzipBytes = GZipUtil.gzipByte(dataString.getBytes());
                    // A null gzip result, or any exception below, yields a null body.
                    if (gzipBytes == null) {
                        return null;
                    }
                    body = RequestBody.create(MediaType.parse("text/##|; charset=utf-8"), gzipBytes);
                }catch (Exception e){
                    MiniReportLog.e("DataReportNode >> RequestDataInterceptor # create dynamic url fail! error:" + e.getMessage());
                }
                return body;
            }

            @Override
            public String beforeMachining(String reportData) {
                return reportData;
            }

            @Override
            public String afterMachining(String afterData) {
                return afterData;
            }
        });
        // The signed query is appended to reportHost, not to defaultUrl; defaultUrl is only the
        // fallback when signing fails.
        nodeInfo.setReportDynamicUrlInterceptor((defaultUrl, dataWillReport) ->
                appendSignedUrl(reportHost, defaultUrl, dataWillReport));

        // Wraps the outer listener so it can be swapped at any time through setReportCallback.
        nodeInfo.setReportCallback(new ReportCallback() {
            @Override
            public void onFailure(String reportId) {
                if (reportCallback != null){
                    reportCallback.onFailure(reportId);
                }
            }

            @Override
            public void onResponse(String reportId, String responseData, int code) {
                if (reportCallback != null){
                    reportCallback.onResponse(reportId, responseData, code);
                }
            }
        });

        // Registration happens last, after every interceptor and parameter is set on nodeInfo.
        MiniReportApi.initNode("REPORT_DATA_NODE", nodeInfo); // 注册初始化数据上报节点

    }

    @Override
    public void setReportCallback(ReportCallback callback) {
        reportCallback = callback;
    }

    @Override
    public void startReport(Map<String, Object> dataMap) {
        try {
            // Exceptions from the library are logged and swallowed, so callers never see a failed
            // enqueue.
            MiniReportApi.startReport("REPORT_DATA_NODE", dataMap);
        }catch (Exception e){
            MiniReportLog.e("DataReportNode >> startReport # e :"+e.getMessage());
        }
    }

    @Override
    public void startReport(Map<String, Object> dataMap, int requestType) {
        try {
            MiniReportApi.startReport("REPORT_DATA_NODE", dataMap, requestType);
        }catch (Exception e){
            MiniReportLog.e("DataReportNode >> startReport # e :"+e.getMessage());
        }
    }

    /**
     * 响应监听拦截
     * @param responseData 响应数据
     * @param responseCode 响应code（http code）
     * @return true：成功 false：失败
     */
    public static boolean isSuccessResponse(String responseData, int responseCode){
        MiniReportLog.v("DataReportNode >> ResponseInterceptor # responseData:"+responseData
                +",code:"+responseCode);
        // Success needs both HTTP 200 and a JSON body whose "code" is 0; for example 200 with
        // {"code":0} passes, while 200 with {"code":1}, 500 with any body, or 200 with non-JSON
        // text all fail.
        if (responseCode != 200){
            return false;
        }

        try {
            if (TextUtils.isEmpty(responseData)){
                return false;
            }
            JSONObject responseObj = new JSONObject(responseData);
            if (responseObj.has("code") && responseObj.getInt("code") == 0){
                return true;
            }
        }catch (Exception e){
            MiniReportLog.e("DataReportNode >> ResponseInterceptor # create dynamic url fail! error:" + e.getMessage());
        }
        return false;
    }

    /**
     * 重试字段 seq递增
     * @param retryData 重试数据
     * @return 更新seq字段之后的数据
     */
    public static String incrementSeq(String retryData){
        try {
            // Throws when seq is missing or not an integer, which leads to the unmodified payload
            // being returned.
            int seq = Integer.parseInt(ReportDataHelper.getParamsValue("seq", retryData));
            // Example: a payload carrying seq 3 comes back carrying seq 4.
            String newReportData = ReportDataHelper.changeParamsValue(retryData, "seq", ++seq);
            // An empty rewrite result is treated as failure and the original payload is kept.
            if (!TextUtils.isEmpty(newReportData)){
                return newReportData;
            }
        }catch (Exception e){
            MiniReportLog.e("DataReportNode >> onRetryMachining # error:" + e.getMessage());
        }

        return retryData;
    }

    /**
     * 设置请求的动态加密参数
     * @param oldUrl    旧的请求地址
     * @param reportUrl 自定义上报的请求地址
     * @param reportDataBody    自定义上报的请求体
     * @return 动态生成的url
     */
    public static String appendSignedUrl(String oldUrl, String reportUrl, String reportDataBody){
        String dynamicUrl = reportUrl;
        try {
            // The signature covers the gzipped body, the same bytes machinedRequestBody sends, so
            // server-side verification sees matching content.
            byte[] gzipBody = GZipUtil.gzipByte(reportDataBody.getBytes());
            if (gzipBody == null) return reportUrl;
            HashMap<String, String> signParams = new HashMap<>();
            // Timestamp is in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
            signParams.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
            // The timestamp is put into signParams before signing so it is part of the signed
            // input; the resulting sign is then added to the same map.
            signParams.put("sign", RequestSignUtil.getSignByByte(signParams, gzipBody, "YOUR_REPORT_SIGN_KEY"));
            // Both timestamp and sign end up as query parameters on oldUrl.
            dynamicUrl = UrlUtils.appendParams(oldUrl, signParams);
        }catch (Exception e){
            MiniReportLog.e("DataReportNode >> ReportDynamicUrlInterceptor # create dynamic url fail! error:" + e.getMessage());
        }
        // On any failure the unsigned reportUrl is returned unchanged.
        return dynamicUrl;
    }

    public static Object getServiceTime() {
        return ReportTrackingManager.getInstance().getServiceTime();
    }

    public static Object getUin() {
        return com.evlatro.api.SdkConfig.getInstance().getGameId();
    }

    public static Object getApn() {
        // Network type is sent as its string form.
        return String.valueOf(NetworkStateManager.getInstance().getNetworkType());
    }

    public static Object getDeviceId() {
        return IdDevice.getDeviceId(GameSettings.getApplication());
    }

    public static Object getDeviceIp() {
        return ReportTrackingManager.getInstance().getDeviceIp();
    }
}
