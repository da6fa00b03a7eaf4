package com.evlatro.common.download

import android.content.Context
import com.evlatro.common.util.DLog
import java.io.File

/**
 * 下载管理：initDown 准备下载目录（外部文件目录，没有时为内部文件目录下的 download）
 */
class DownloadManager private constructor() {
    /** 下载文件存放的目录，initDown 之前为 null */
    private var downloadDir: File? = null

    fun initDown(context: Context) {
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "download")
        if (dir.exists() || dir.mkdirs()) {
            downloadDir = dir
            DLog.d(TAG, "initDown >> ${dir.absolutePath}")
        } else {
            DLog.w(TAG, "initDown >> cannot create ${dir.absolutePath}")
        }
    }

    companion object {
        const val TAG: String = "DownloadManager"

        private val shared: DownloadManager by lazy { DownloadManager() }

        @JvmStatic
        fun getInstance(): DownloadManager = shared
    }
}
