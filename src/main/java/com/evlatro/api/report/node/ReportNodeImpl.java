package com.evlatro.api.report.node;

import com.miniworld.report.http.ReportCallback;

import java.util.Map;

/**
 * A report node: registers itself with the report SDK in init and sends reports through it.
 */
public interface ReportNodeImpl {

    void init(String reportHost);

    void setReportCallback(ReportCallback callback);

    void startReport(Map<String, Object> dataMap);

    /**
     * @param requestType report flags, such as 131072 for an urgent report
     */
    void startReport(Map<String, Object> dataMap, int requestType);
}
