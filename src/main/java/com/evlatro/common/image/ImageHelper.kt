package com.evlatro.common.image

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.evlatro.common.util.DLog
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 图片加载：网络图片（http/https）经 OkHttp 下载，其他地址按本地文件读取；解码后放入内存缓存，
 * 在主线程设置到 ImageView。加载中显示默认头像，失败时显示灰色默认头像（未设置时为默认头像）。
 */
object ImageHelper {
    private const val TAG = "ImageHelper"

    @DrawableRes
    private var defAvatar: Int = 0

    @DrawableRes
    private var defAvatarGray: Int = 0

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val executor: ExecutorService by lazy { Executors.newFixedThreadPool(3) }
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /** 内存缓存：最多占用可用内存的 1/8，按 KB 计 */
    private val memoryCache: LruCache<String, Bitmap> by lazy {
        val maxKb = (Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()
        object : LruCache<String, Bitmap>(maxKb) {
            override fun sizeOf(key: String, value: Bitmap): Int = maxOf(1, value.byteCount / 1024)
        }
    }

    @JvmStatic
    fun initDefAvatar(@DrawableRes resId: Int) {
        defAvatar = resId
    }

    @JvmStatic
    fun initDefAvatarGray(@DrawableRes resId: Int) {
        defAvatarGray = resId
    }

    /**
     * 加载 url 指向的图片到 imageView；同一个 imageView 只显示最后一次请求的图片
     */
    @JvmStatic
    fun loadImage(context: Context?, imageView: ImageView?, url: String?) {
        if (imageView == null || isDestroyed(context)) {
            return
        }
        imageView.tag = url
        if (url.isNullOrBlank()) {
            showPlaceholder(imageView, defAvatar)
            return
        }
        val cached = memoryCache.get(url)
        if (cached != null) {
            imageView.setImageBitmap(cached)
            return
        }
        showPlaceholder(imageView, defAvatar)
        executor.execute {
            val bitmap = try {
                decode(url)
            } catch (e: Exception) {
                DLog.w(TAG, "loadImage >> $url failed: ${e.message}")
                null
            }
            if (bitmap != null) {
                memoryCache.put(url, bitmap)
            }
            mainHandler.post {
                // 期间 imageView 被复用去加载别的图片时不再覆盖
                if (imageView.tag != url || isDestroyed(context)) {
                    return@post
                }
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap)
                } else {
                    showPlaceholder(imageView, if (defAvatarGray != 0) defAvatarGray else defAvatar)
                }
            }
        }
    }

    /**
     * 内存严重不足：清空内存缓存
     */
    @JvmStatic
    fun onLowMemory() {
        memoryCache.evictAll()
    }

    /**
     * 按系统给出的级别释放内存缓存：内存紧张或界面进入后台时全部清空，运行中内存偏低时减半
     */
    @JvmStatic
    fun onTrimMemory(level: Int) {
        when {
            level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> memoryCache.evictAll()
            level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> memoryCache.trimToSize(memoryCache.size() / 2)
        }
    }

    private fun decode(url: String): Bitmap? {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    DLog.w(TAG, "loadImage >> $url http ${response.code}")
                    return null
                }
                return response.body?.byteStream()?.use { BitmapFactory.decodeStream(it) }
            }
        }
        val file = File(url.removePrefix("file://"))
        return if (file.isFile) BitmapFactory.decodeFile(file.absolutePath) else null
    }

    private fun showPlaceholder(imageView: ImageView, @DrawableRes resId: Int) {
        if (resId != 0) {
            imageView.setImageResource(resId)
        } else {
            imageView.setImageDrawable(null)
        }
    }

    private fun isDestroyed(context: Context?): Boolean =
        context is Activity && (context.isFinishing || context.isDestroyed)
}
