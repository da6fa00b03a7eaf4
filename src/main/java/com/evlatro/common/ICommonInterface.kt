package com.evlatro.common

/**
 * 通用库的开关，由 CommonManager.initCommonSDK 读取；未重写的项（下载、网络、页面加载）取默认值
 */
interface ICommonInterface {
    /**
     * 是否显示测试用的 Toast
     */
    fun enableTestToast(): Boolean

    /**
     * 是否安装默认的未捕获异常处理器
     */
    fun enableDefaultUncaughtException(): Boolean

    /**
     * 是否初始化下载管理器
     */
    fun enableDownload(): Boolean = false

    /**
     * 是否监听网络变化
     */
    fun enableNetwork(): Boolean = true

    /**
     * 页面是否可以加载数据（为 false 时 BaseFragment 跳过 loadData，避免被主游戏界面回调）
     */
    fun checkFragmentLoadStatus(): Boolean = true
}
