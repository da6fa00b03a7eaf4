package com.miniworld.report.http;

/**
 * Stand-in for the report SDK (not served): the result of one report. onResponse gets the
 * server's last answer (also one the response interceptor refused, once the retries are spent);
 * onFailure is called when no answer came at all.
 */
public interface ReportCallback {
    void onFailure(String reportId);

    void onResponse(String reportId, String responseData, int code);
}
