package com.evlatro.api.report.util;

import com.miniworld.report.utils.MiniReportLog;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {

    /**
     * gzip压缩。The same input always gives the same bytes (no time stamp in the header), so a
     * sign over one compression matches the body of another.
     *
     * @return the compressed bytes, or null for null or empty input or a failure
     */
    public static byte[] gzipByte(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(data);
            }
            return out.toByteArray();
        } catch (Exception e) {
            MiniReportLog.e("GZipUtil # gzipByte error:" + e.getMessage());
            return null;
        }
    }
}
