package com.evlatro.common.base

/**
 * 基础Fragment接口类
 */
interface BaseFragmentImp {
    /**
     * 加载数据
     */
    fun loadData() {}

    /**
     * 首次出现到前台的回调
     */
    fun onFirstResume() {}

    /**
     * 出现到前台的回调（可能调用多次）
     */
    fun onNewResume() {}

    /**
     * 显示正常内容
     */
    fun showBaseContentView()

    /**
     * 显示空布局
     */
    fun showBaseEmptyView()

    /**
     * 显示异常布局
     * @param isNoNetwork: 是否当前无网络
     */
    fun showBaseErrorView(isNoNetwork: Boolean)

    /**
     * 显示加载布局
     */
    fun showBaseLoadingView()
}
