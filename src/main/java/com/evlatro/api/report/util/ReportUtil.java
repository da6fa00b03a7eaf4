/*
 * Static report helpers: a dash-free random UUID and the local UTC offset in hours.
 */
package com.evlatro.api.report.util;

import java.util.TimeZone;
import java.util.UUID;

public class ReportUtil {

    /**
     * 32位随机id（不带横线的UUID）
     */
    public static String getUUID32() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 当前时区与UTC的差值（小时），含夏令时；UTC+8 为 8，UTC-5 为 -5
     */
    public static int timeZone() {
        // Integer division drops half hours: UTC+5:30 gives 5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
    }
}
