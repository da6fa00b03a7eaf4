package com.evlatro.api.report.table;

import android.text.TextUtils;

import com.evlatro.api.report.ReportEventConstants;
import com.evlatro.api.report.util.ReportUtil;
import com.miniworld.report.utils.MiniReportLog;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据上报的表格文本（Content-Type "text/##|"）：表名 + "##" + 以 "|" 分隔的 "key=value"。
 * Keys and values are URL-encoded (UTF-8), so '#', '|' and '=' inside a value do not break the
 * text. A row without seq gets seq 1, one without log_id a new id.
 */
public class ReportDataHelper {

    /** 表名，ReportTrackingManager.init 设为 appId */
    public static String TABLE_NAME = "";

    private static final String TABLE_SEPARATOR = "##";
    private static final String FIELD_SEPARATOR = "|";

    /**
     * The table text of one report, e.g. {@code 120020100##page_id=10001|seq=1|log_id=...}.
     * Null values are left out.
     */
    public static String changeTableData(Map dataMap) {
        List<String> fields = new ArrayList<>();
        boolean hasSeq = false;
        boolean hasLogId = false;
        for (Object item : dataMap.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            String key = String.valueOf(entry.getKey());
            hasSeq |= ReportEventConstants.CommonParams.SEQ.equals(key);
            hasLogId |= ReportEventConstants.CommonParams.LOG_ID.equals(key);
            fields.add(field(key, entry.getValue()));
        }
        if (!hasSeq) {
            fields.add(field(ReportEventConstants.CommonParams.SEQ, 1));
        }
        if (!hasLogId) {
            fields.add(field(ReportEventConstants.CommonParams.LOG_ID, ReportUtil.getUUID32()));
        }
        return (TABLE_NAME == null ? "" : TABLE_NAME) + TABLE_SEPARATOR + TextUtils.join(FIELD_SEPARATOR, fields);
    }

    /**
     * @return the decoded value of key in the table text, or null when the key or the table
     * separator is missing
     */
    public static String getParamsValue(String key, String tableData) {
        List<String> fields = fields(tableData);
        if (fields == null) {
            return null;
        }
        for (String field : fields) {
            int eq = field.indexOf('=');
            if (eq > 0 && key.equals(decode(field.substring(0, eq)))) {
                return decode(field.substring(eq + 1));
            }
        }
        return null;
    }

    /**
     * @return the table text with key set to value (added at the end when missing), or "" when
     * the text has no table separator
     */
    public static String changeParamsValue(String tableData, String key, Object value) {
        List<String> fields = fields(tableData);
        if (fields == null) {
            return "";
        }
        boolean changed = false;
        for (int i = 0; i < fields.size(); i++) {
            String field = fields.get(i);
            int eq = field.indexOf('=');
            if (eq > 0 && key.equals(decode(field.substring(0, eq)))) {
                fields.set(i, field(key, value));
                changed = true;
            }
        }
        if (!changed) {
            fields.add(field(key, value));
        }
        String table = tableData.substring(0, tableData.indexOf(TABLE_SEPARATOR));
        return table + TABLE_SEPARATOR + TextUtils.join(FIELD_SEPARATOR, fields);
    }

    private static List<String> fields(String tableData) {
        if (tableData == null || !tableData.contains(TABLE_SEPARATOR)) {
            return null;
        }
        String body = tableData.substring(tableData.indexOf(TABLE_SEPARATOR) + TABLE_SEPARATOR.length());
        List<String> fields = new ArrayList<>();
        for (String field : body.split("\\|")) {
            if (!field.isEmpty()) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static String field(String key, Object value) {
        return encode(key) + "=" + encode(String.valueOf(value));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            MiniReportLog.e("ReportDataHelper # encode error:" + e.getMessage());
            return text;
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
