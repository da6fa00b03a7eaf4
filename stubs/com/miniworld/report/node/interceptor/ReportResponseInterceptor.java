package com.miniworld.report.node.interceptor;

/** Stand-in for the report SDK (not served): tells whether a server answer counts as success. */
public interface ReportResponseInterceptor {
    boolean isSuccess(String responseData, int responseCode);
}
