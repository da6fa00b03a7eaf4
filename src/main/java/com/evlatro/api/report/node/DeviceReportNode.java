/*
 * Registers a reporting node for device information that sends JSON bodies through the
 * MiniReportApi library under "REPORT_DEVICE_NODE". init sets a JSON content type, a single
 * dynamic "common_param" object built by buildCommonParams, and interceptors for body building,
 * response checking, retry rewriting and URL signing, then registers the node. startReport passes
 * maps to the library by the same node name, so init must run first. Callbacks from the library
 * are relayed to the listener held in reportCallback.
 */
package com.evlatro.api.report.node;

import android.text.TextUtils;

import com.evlatro.api.report.ReportTrackingManager;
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

import region.RegionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息上报节点
 */
public class DeviceReportNode implements ReportNodeImpl{

    /**
     * Read at callback time; while null, library results are ignored.
     */
    public ReportCallback reportCallback;

    @Override
    public void init(String reportHost) {
        NodeInfo nodeInfo = new NodeInfo("REPORT_DEVICE_NODE", reportHost);
        nodeInfo.setReportFormatType(ReportFormatType.RAW); // 不作格式化
        nodeInfo.setBehaviorFlags(0);
        nodeInfo.setReportDataType(ReportDataType.CUSTOMIZE); // 自定义结构

        // Unlike the data node, no parameters are fixed at init; every common value is gathered
        // inside one dynamic JSON object.
        nodeInfo.setNodeCommonParams(
                NodeCommonParams.build()
                        .addHeaderParams("Content-Type", "application/json")
                        .addDynamicParams("common_param", this::buildCommonParams)
        );

        // 响应拦截器 -- 响应code为0时表示成功
        nodeInfo.setResponseInterceptor(DeviceReportNode::isSuccessResponse);
        // Retries rewrite the nested device_collect section rather than a top-level field.
        nodeInfo.setReportRetryInterceptor(DeviceReportNode::refreshRetryData);
        nodeInfo.setRequestDataInterceptor(new ReportRequestDataInterceptor() {
            @Override
            public String customizeMachining(Map dataMap) {
                try {
                    MiniReportLog.v("DeviceReportNode >> customizeMachining # dataMap:" + dataMap);
                    // The body is the plain JSON form of the map; no compression is applied here.
                    return new JSONObject(dataMap).toString();
                }catch (Exception e){
                    // A map that cannot be converted yields a null body string.
                    return null;
                }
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
        // Signs against reportHost and falls back to defaultUrl on failure.
        nodeInfo.setReportDynamicUrlInterceptor((defaultUrl, dataWillReport) ->
                appendSignedUrl(reportHost, defaultUrl, dataWillReport));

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

        // Registration is the final step, after all settings on nodeInfo are in place.
        MiniReportApi.initNode("REPORT_DEVICE_NODE", nodeInfo); // 注册初始化设备上报节点
    }

    @Override
    public void setReportCallback(ReportCallback callback) {
        reportCallback = callback;
    }

    @Override
    public void startReport(Map<String, Object> dataMap) {
        try {
            // Library exceptions are logged and not rethrown.
            MiniReportApi.startReport("REPORT_DEVICE_NODE", dataMap);
        }catch (Exception e){
            MiniReportLog.e("DeviceReportNode >> startReport # e :"+e.getMessage());
        }
    }

    @Override
    public void startReport(Map<String, Object> dataMap, int requestType) {
        try {
            MiniReportApi.startReport("REPORT_DEVICE_NODE", dataMap, requestType);
        }catch (Exception e){
            MiniReportLog.e("DeviceReportNode >> startReport # e :"+e.getMessage());
        }
    }

    /**
     * 响应监听拦截
     * @param responseData 响应数据
     * @param responseCode 响应code（http code）
     * @return true：成功 false：失败
     */
    public static boolean isSuccessResponse(String responseData, int responseCode){
        MiniReportLog.v("DeviceReportNode >> ResponseInterceptor # responseData:"+responseData
                +",code:"+responseCode);
        // Same rule as the data node: HTTP 200 plus a JSON "code" of 0, e.g. 200 with {"code":0}
        // is success and 200 with an empty body is failure.
        if (responseCode == 200){
            try {
                if (TextUtils.isEmpty(responseData)){
                    return false;
                }
                JSONObject jsonObject = new JSONObject(responseData);
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0){
                    return true;
                }
            }catch (Exception e){
                MiniReportLog.e("DeviceReportNode >> ResponseInterceptor #  error:" + e.getMessage());
            }
        }
        return false;
    }

    /**
     * 刷新重试数据
     * @param retryData 重试数据
     * @return 重新生成数据
     */
    public static String refreshRetryData(String retryData){
        JSONObject rootObj = null;
        try {
            // If parsing succeeds but a later step throws, rootObj is already set, so the
            // re-serialized and possibly partly updated JSON is returned instead of the original
            // text.
            rootObj = new JSONObject(retryData);
            int deviceCollectSeq;
            // Requires the path actions.device_collect; a missing level throws.
            JSONObject deviceCollect = rootObj.getJSONObject("actions")
                    .getJSONObject("device_collect");
            deviceCollectSeq = deviceCollect.getInt("send_seq");
            // Example: send_seq 2 becomes 3 for the retried request.
            deviceCollect.put("send_seq", ++deviceCollectSeq);
            // Each retry gets a fresh request id while keeping the rest of the payload.
            deviceCollect.put("request_id", ReportUtil.getUUID32());
        } catch (Exception e) {
            MiniReportLog.e("DeviceReportNode -> ReportRetryInterceptor -> error:" + e.getMessage());
        }
        // Only a payload that is not valid JSON comes back exactly as given.
        return rootObj != null ? rootObj.toString() : retryData;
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
            HashMap<String, String> signParams = new HashMap<>();
            signParams.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
            // The signature covers the raw JSON string, matching the uncompressed body this node
            // sends.
            signParams.put("sign", RequestSignUtil.getSign(signParams, reportDataBody, "YOUR_REPORT_SIGN_KEY"));
            // The seconds timestamp and its sign are appended as query parameters to oldUrl.
            dynamicUrl = UrlUtils.appendParams(oldUrl, signParams);
        }catch (Exception e){
            MiniReportLog.e("DeviceReportNode -> ReportDynamicUrlInterceptor -> error:" + e.getMessage());
        }
        return dynamicUrl;
    }

    /**
     * 构建公用参数common_param中的数据
     */
    public final JSONObject buildCommonParams(){
        // A JSONException stops filling mid-way, so the returned object may hold only the keys put
        // before the failure.
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("session_id", ReportTrackingManager.getInstance().getSessionId());
            paramsObj.put("device_id", IdDevice.getDeviceId(GameSettings.getApplication()));
            paramsObj.put("app_version", GameSettings.getAppVersion());
            // The channel value is taken from getHeight as it stands.
            paramsObj.put("channel", com.evlatro.api.SdkConfig.getInstance().getHeight());
            paramsObj.put("country_os", RegionUtil.getSystemCountry(GameSettings.getApplication()));
            paramsObj.put("apply_id", com.evlatro.api.SdkConfig.getInstance().getWidth());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsObj;
    }
}
