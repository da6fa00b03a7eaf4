package com.miniworld.report.http;

/**
 * Stand-in for the report SDK (not served): how the machined text is formatted before it is sent.
 * RAW sends it as it is.
 */
public enum ReportFormatType {
    RAW
}
