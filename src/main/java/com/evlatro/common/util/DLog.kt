package com.evlatro.common.util

import android.util.Log
import com.evlatro.common.CommonManager
import com.evlatro.common.util.log.LogLevel
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 日志：输出到 logcat（initLog 的 enableLogcat），并可按级别写入日志文件（enableLogFile、enableWriteLevel）。
 * 文件位于应用的外部文件目录（没有时为内部文件目录）下 log/yyyyMMdd.log，由单独的线程按顺序写入。
 */
object DLog {
    /** logcat 单条日志的长度上限，更长的内容分段输出 */
    private const val MAX_LOGCAT_LENGTH = 4000

    @Volatile
    private var enableLogcat = true

    @Volatile
    private var enableLogFile = false

    @Volatile
    private var writeLevel = LogLevel.VERBOSE

    private val prettyTags = CopyOnWriteArraySet<String>()
    private val writeIgnoreTags = CopyOnWriteArraySet<String>()
    private var writeExecutor: ExecutorService? = null

    /**
     * 设置是否输出logcat，是否写入日志文件
     */
    @JvmStatic
    fun initLog(enableLogcat: Boolean, enableLogFile: Boolean) {
        this.enableLogcat = enableLogcat
        this.enableLogFile = enableLogFile
    }

    /**
     * 该 TAG 的 JSON 内容格式化后输出
     */
    @JvmStatic
    fun addLogPrettyTag(tag: String) {
        prettyTags.add(tag)
    }

    /**
     * 该 TAG 的日志不写入文件
     */
    @JvmStatic
    fun addLogWriteIgnoreTag(tag: String) {
        writeIgnoreTags.add(tag)
    }

    /**
     * 写入文件的最低级别
     */
    @JvmStatic
    fun enableWriteLevel(level: LogLevel) {
        writeLevel = level
    }

    @JvmStatic
    fun v(tag: String, msg: String) = log(LogLevel.VERBOSE, tag, msg)

    @JvmStatic
    fun d(tag: String, msg: String) = log(LogLevel.DEBUG, tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String) = log(LogLevel.INFO, tag, msg)

    @JvmStatic
    fun w(tag: String, msg: String) = log(LogLevel.WARN, tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String) = log(LogLevel.ERROR, tag, msg)

    /**
     * 退出前调用：写完已排队的日志并关闭写入线程；之后的日志会重新开启写入线程
     */
    @JvmStatic
    fun finish() {
        val executor = synchronized(this) {
            val current = writeExecutor
            writeExecutor = null
            current
        } ?: return
        executor.shutdown()
        try {
            executor.awaitTermination(1, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    private fun log(level: LogLevel, tag: String, msg: String) {
        val text = if (tag in prettyTags) pretty(msg) else msg
        if (enableLogcat) {
            var start = 0
            do {
                val end = minOf(text.length, start + MAX_LOGCAT_LENGTH)
                Log.println(level.priority, tag, text.substring(start, end))
                start = end
            } while (start < text.length)
        }
        if (enableLogFile && level.priority >= writeLevel.priority && tag !in writeIgnoreTags) {
            write(level, tag, text)
        }
    }

    private fun pretty(msg: String): String {
        val trimmed = msg.trim()
        return try {
            when {
                trimmed.startsWith("{") -> JSONObject(trimmed).toString(2)
                trimmed.startsWith("[") -> JSONArray(trimmed).toString(2)
                else -> msg
            }
        } catch (e: Exception) {
            msg
        }
    }

    private fun write(level: LogLevel, tag: String, msg: String) {
        val time = Date()
        val executor = synchronized(this) {
            writeExecutor ?: Executors.newSingleThreadExecutor { r -> Thread(r, "DLog-writer") }
                .also { writeExecutor = it }
        }
        executor.execute {
            val dir = logDir() ?: return@execute
            val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(time)
            val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(time)
            try {
                FileWriter(File(dir, "$day.log"), true).use {
                    it.write("$stamp ${level.label}/$tag: $msg\n")
                }
            } catch (e: Exception) {
                if (enableLogcat) Log.w("DLog", "write log failed: ${e.message}")
            }
        }
    }

    private fun logDir(): File? {
        val context = try {
            CommonManager.applicationContext
        } catch (e: UninitializedPropertyAccessException) {
            return null
        }
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "log")
        return if (dir.exists() || dir.mkdirs()) dir else null
    }
}
