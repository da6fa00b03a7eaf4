package com.miniworld.report.node.interceptor;

/** Stand-in for the report SDK (not served): the URL of one send, from the node URL and the text sent. */
public interface ReportDynamicUrlInterceptor {
    String createDynamicUrl(String defaultUrl, String dataWillReport);
}
