package com.evlatro.common.base.listener

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * ActivityManager 与各 Activity 回调给 App 的接口
 */
interface IActivityInterface {
    /**
     * 主 Activity 的类名（simpleName），它被销毁时退出应用
     */
    fun registerMainActivity(): String?

    /**
     * 包装 Activity 的 baseContext（如语言）
     */
    fun attachBaseContext(newBase: Context): Context

    /**
     * 退出应用之前
     */
    fun onExitAppBefore()

    /**
     * Activity 创建，bundle 不为空表示重建
     */
    fun onCreate(module: String, bundle: Bundle?)

    /**
     * 页面更新
     */
    fun onUpdatePage() {}

    /**
     * 应用切到前台
     */
    fun onAppForeground()

    /**
     * 应用切到后台
     */
    fun onAppBackground()

    /**
     * 从 from 跳转到 target
     */
    fun action(from: Context?, target: Class<*>?)

    /**
     * 结束登录相关的页面
     */
    fun finishLoginActivities(activities: List<Activity>) {}

    /**
     * 在后台退出当前账号
     */
    fun onLogoutBehind() {}

    /**
     * 首页创建
     */
    fun onHomeCreated(activity: AppCompatActivity) {}
}
