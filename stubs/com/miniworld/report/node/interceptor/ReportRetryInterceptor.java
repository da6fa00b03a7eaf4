package com.miniworld.report.node.interceptor;

/** Stand-in for the report SDK (not served): rewrites the machined text before a retry. */
public interface ReportRetryInterceptor {
    String onRetryMachining(String retryData);
}
