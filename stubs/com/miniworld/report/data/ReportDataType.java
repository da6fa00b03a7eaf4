package com.miniworld.report.data;

/**
 * Stand-in for the report SDK (not served): how a node turns a report's map into text.
 * DEFAULT sends the map as JSON; CUSTOMIZE hands it to the node's request data interceptor.
 */
public enum ReportDataType {
    DEFAULT,
    CUSTOMIZE
}
