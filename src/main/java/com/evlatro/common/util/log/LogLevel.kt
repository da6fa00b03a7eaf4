/*
 * Pairs each log level with android.util.Log's priority and a one-letter label, so levels can be
 * compared by priority.
 */
package com.evlatro.common.util.log

import android.util.Log

/**
 * 日志级别，priority 与 android.util.Log 的级别一致，越大越重要
 */
enum class LogLevel(val priority: Int, val label: String) {
    VERBOSE(Log.VERBOSE, "V"),
    DEBUG(Log.DEBUG, "D"),
    INFO(Log.INFO, "I"),
    WARN(Log.WARN, "W"),
    ERROR(Log.ERROR, "E");
}
