package com.miniworld.report.node.interceptor;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * Stand-in for the report SDK (not served): turns a report's merged map into the text sent.
 * Called in this order: customizeMachining (for ReportDataType.CUSTOMIZE), beforeMachining, the
 * format step, afterMachining, then machinedRequestBody for the body (null: the text itself is
 * sent with the node's Content-Type).
 */
public abstract class ReportRequestDataInterceptor {
    public abstract String customizeMachining(Map dataMap);

    public abstract String beforeMachining(String reportData);

    public abstract String afterMachining(String afterData);

    public RequestBody machinedRequestBody(String dataString) {
        return null;
    }
}
