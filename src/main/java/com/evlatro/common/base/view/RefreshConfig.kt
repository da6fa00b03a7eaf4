package com.evlatro.common.base.view

import adapter.BaseItemAdapter

/**
 * BaseRefreshFragment 的列表配置
 *
 * @param adapter 列表适配器，为 null 时不设置空布局和加载更多
 * @param isCanRefresh 是否可下拉刷新
 * @param isHasLoadMore 是否分页加载更多
 * @param headerWithEmptyEnable 空布局时是否仍显示头部
 */
class RefreshConfig<T>(
    var adapter: BaseItemAdapter<T, *>? = null,
    var isCanRefresh: Boolean = true,
    var isHasLoadMore: Boolean = false,
    var headerWithEmptyEnable: Boolean = false,
)
