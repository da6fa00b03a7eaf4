package com.miniworld.report.node;

import com.miniworld.report.data.ReportDataType;
import com.miniworld.report.http.ReportCallback;
import com.miniworld.report.http.ReportFormatType;
import com.miniworld.report.node.interceptor.ReportDynamicUrlInterceptor;
import com.miniworld.report.node.interceptor.ReportRequestDataInterceptor;
import com.miniworld.report.node.interceptor.ReportResponseInterceptor;
import com.miniworld.report.node.interceptor.ReportRetryInterceptor;
import com.miniworld.report.params.NodeCommonParams;

/**
 * Stand-in for the report SDK (not served): one report node, its URL, common params and
 * interceptors, as registered with MiniReportApi.initNode.
 */
public class NodeInfo {
    public final String nodeName;
    public final String reportUrl;
    public ReportFormatType reportFormatType = ReportFormatType.RAW;
    public ReportDataType reportDataType = ReportDataType.DEFAULT;
    public int behaviorFlags;
    public NodeCommonParams nodeCommonParams = NodeCommonParams.build();
    public ReportResponseInterceptor responseInterceptor;
    public ReportRetryInterceptor reportRetryInterceptor;
    public ReportRequestDataInterceptor requestDataInterceptor;
    public ReportDynamicUrlInterceptor reportDynamicUrlInterceptor;
    public ReportCallback reportCallback;

    public NodeInfo(String nodeName, String reportUrl) {
        this.nodeName = nodeName;
        this.reportUrl = reportUrl;
    }

    public void setReportFormatType(ReportFormatType type) {
        reportFormatType = type;
    }

    public void setBehaviorFlags(int flags) {
        behaviorFlags = flags;
    }

    public void setReportDataType(ReportDataType type) {
        reportDataType = type;
    }

    public void setNodeCommonParams(NodeCommonParams params) {
        nodeCommonParams = params;
    }

    public void setResponseInterceptor(ReportResponseInterceptor interceptor) {
        responseInterceptor = interceptor;
    }

    public void setReportRetryInterceptor(ReportRetryInterceptor interceptor) {
        reportRetryInterceptor = interceptor;
    }

    public void setRequestDataInterceptor(ReportRequestDataInterceptor interceptor) {
        requestDataInterceptor = interceptor;
    }

    public void setReportDynamicUrlInterceptor(ReportDynamicUrlInterceptor interceptor) {
        reportDynamicUrlInterceptor = interceptor;
    }

    public void setReportCallback(ReportCallback callback) {
        reportCallback = callback;
    }
}
