package com.miniworld.report;

import com.miniworld.report.data.ReportDataType;
import com.miniworld.report.node.NodeInfo;
import com.miniworld.report.node.interceptor.ReportRequestDataInterceptor;
import com.miniworld.report.utils.MiniReportLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Stand-in for the report SDK (not served), on okhttp. A report is sent by its node: the node's
 * common params are merged under the report's own map, the request data interceptor machines the
 * text, the dynamic URL interceptor gives the URL, the body comes from the interceptor or the
 * text, and the answer goes through the response interceptor. A refused answer or a failed call
 * is retried (MAX_RETRY times) with the text the retry interceptor rewrites; then the node's
 * callback gets the last answer, or onFailure when none came. Reports are sent one after another
 * on one background thread, in the order they were started; the request type is only logged.
 */
public final class MiniReportApi {
    public static final int MAX_RETRY = 2;
    static final long RETRY_DELAY_MS = 200;

    private static final Map<String, NodeInfo> nodes = new ConcurrentHashMap<>();
    private static final AtomicLong reportIds = new AtomicLong();
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "mini-report");
        thread.setDaemon(true);
        return thread;
    });

    private MiniReportApi() {
    }

    /** Registers (or replaces) the node reports started under nodeName go through. */
    public static void initNode(String nodeName, NodeInfo nodeInfo) {
        nodes.put(nodeName, nodeInfo);
    }

    public static void startReport(String nodeName, Map<String, Object> dataMap) {
        startReport(nodeName, dataMap, 0);
    }

    public static void startReport(String nodeName, Map<String, Object> dataMap, int requestType) {
        NodeInfo node = nodes.get(nodeName);
        if (node == null) {
            throw new IllegalStateException("report node not initialized: " + nodeName);
        }
        String reportId = nodeName + "#" + reportIds.incrementAndGet();
        Map<String, Object> data = dataMap == null ? new LinkedHashMap<>() : new LinkedHashMap<>(dataMap);
        MiniReportLog.v("startReport " + reportId + " type:" + requestType);
        sender.execute(() -> send(node, reportId, data));
    }

    private static void send(NodeInfo node, String reportId, Map<String, Object> dataMap) {
        String text;
        try {
            Map<String, Object> merged = node.nodeCommonParams.currentParams();
            merged.putAll(dataMap);
            text = machine(node, merged);
        } catch (Exception e) {
            MiniReportLog.e("MiniReportApi # machining " + reportId + " failed: " + e.getMessage());
            text = null;
        }
        if (text == null) {
            if (node.reportCallback != null) node.reportCallback.onFailure(reportId);
            return;
        }

        String answer = null;
        int code = 0;
        for (int attempt = 0; ; attempt++) {
            boolean success;
            try {
                Request request = request(node, text);
                try (Response response = client.newCall(request).execute()) {
                    code = response.code();
                    answer = response.body() == null ? "" : response.body().string();
                }
                success = node.responseInterceptor != null
                        ? node.responseInterceptor.isSuccess(answer, code)
                        : code == 200;
            } catch (IOException | RuntimeException e) {
                MiniReportLog.w("MiniReportApi # send " + reportId + " failed: " + e.getMessage());
                answer = null;
                success = false;
            }
            if (success || attempt >= MAX_RETRY) break;
            if (node.reportRetryInterceptor != null) {
                text = node.reportRetryInterceptor.onRetryMachining(text);
            }
            try {
                Thread.sleep(RETRY_DELAY_MS * (attempt + 1));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        if (node.reportCallback == null) return;
        if (answer == null) {
            node.reportCallback.onFailure(reportId);
        } else {
            node.reportCallback.onResponse(reportId, answer, code);
        }
    }

    /** The text of a report: data interceptor steps around the format step (RAW keeps it). */
    private static String machine(NodeInfo node, Map<String, Object> merged) {
        ReportRequestDataInterceptor interceptor = node.requestDataInterceptor;
        String text = node.reportDataType == ReportDataType.CUSTOMIZE && interceptor != null
                ? interceptor.customizeMachining(merged)
                : new JSONObject(merged).toString();
        if (text == null || interceptor == null) return text;
        text = interceptor.beforeMachining(text);
        return text == null ? null : interceptor.afterMachining(text);
    }

    private static Request request(NodeInfo node, String text) {
        String url = node.reportDynamicUrlInterceptor != null
                ? node.reportDynamicUrlInterceptor.createDynamicUrl(node.reportUrl, text)
                : node.reportUrl;
        Map<String, String> headers = node.nodeCommonParams.getHeaderParams();
        RequestBody body = node.requestDataInterceptor != null
                ? node.requestDataInterceptor.machinedRequestBody(text)
                : null;
        if (body == null) {
            String type = headers.get("Content-Type");
            body = RequestBody.create(text.getBytes(StandardCharsets.UTF_8),
                    MediaType.parse(type != null ? type : "text/plain; charset=utf-8"));
        }
        Request.Builder builder = new Request.Builder().url(url).post(body);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder.build();
    }
}
