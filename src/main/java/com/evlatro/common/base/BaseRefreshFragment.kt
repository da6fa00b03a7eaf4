/*
 * Pull-to-refresh RecyclerView list whose adapter and refresh and load-more switches come from the
 * subclass's RefreshConfig. initView wires the SmartRefreshLayout, the adapter's empty, header and
 * footer views and the load-more listener. Paging uses two counters: page is the next page to
 * request and is advanced by every update method, while currentPage records the page that last
 * replaced the list. loadData resets both to 1 and calls loadMoreData. The subclass answers with
 * updateData, updateDataDown or updateMoreData, which end the refresh, fill the adapter and tell
 * the load-more module whether more pages remain.
 */
package com.evlatro.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evlatro.common.R
import com.evlatro.common.base.mvp.IPresenter
import com.evlatro.common.base.view.LoadPullRefreshView
import com.evlatro.common.base.view.RefreshConfig
import com.evlatro.common.databinding.BaseErrorViewBinding
import com.evlatro.common.databinding.BaseRefreshLayBinding
import com.evlatro.common.util.DLog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 基础的Recycler下拉刷新Fragment
 */
abstract class BaseRefreshFragment<T, P : IPresenter> :
    BaseFragment<BaseRefreshLayBinding, P>() {

    /**
     * 刷新控件
     */
    private var refreshLayout: SmartRefreshLayout? = null

    /**
     * 刷新配置
     */
    var refreshConfig: RefreshConfig<T>? = null


    /**
     * 空布局的XML 最终转换为View
     */
    private var errorBinding: BaseErrorViewBinding? = null

    /**
     * 默认当前页码为1
     */
    private var currentPage = 1

    /**
     * 请求参数页码
     */
    private var page = 1

    /**
     * 每页大小 默认值 = 0
     * 仅在传入的每页大小大于0时更新
     */
    private var pageSize: Int = 0

    /**
     * 当前是否空闲并可以刷新
     */
    private var isRefreshIdle = true


    /**
     * 获取子类的[refreshConfig]
     */
    abstract fun obtainRefreshConfig(): RefreshConfig<T>?

    /**
     * 初始化[recyclerView]
     */
    abstract fun initRecyclerView(recyclerView: RecyclerView)

    /**
     * 加载更多数据
     */
    abstract fun loadMoreData(page: Int)

    /**
     * 加载数据：重置分页参数后加载
     */
    override fun loadData() {
        // Starting from page 1 makes every update method replace the adapter's list instead of
        // appending to it.
        resetPaging()
        loadMoreData(page)
    }

    /**
     * 重置分页参数并返回新的起始页码。
     */
    protected open fun resetPaging(): Int {
        // loadData ignores the returned value and reads page.
        page = 1
        currentPage = 1
        return 1
    }


    /**
     * 下拉刷新时重新加载数据
     */
    open fun reloadPage(page: Int) {
        // The page argument is ignored here, so a pull refresh restarts from page 1 unless a
        // subclass overrides this.
        loadData()
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean,
    ): BaseRefreshLayBinding {
        return BaseRefreshLayBinding.inflate(inflater, parent, attachToParent)
    }

    override fun initView(viewBinding: BaseRefreshLayBinding, savedInstanceState: Bundle?) {
        // The config is read once per view; the views and listeners built below keep using this
        // adapter.
        refreshConfig = obtainRefreshConfig()
        val refreshSwipe = viewBinding.baseRefreshSwipe
        refreshSwipe.apply {
            // Pull-to-refresh stays off unless the config allows it; enableRefresh can change this
            // later.
            isEnabled = refreshConfig?.isCanRefresh == true
            setRefreshHeader(LoadPullRefreshView(context))
            setOnRefreshListener {
                // Pulls made while isRefreshIdle is false are dropped; finishRefreshing and the
                // update methods set it back to true.
                if (isRefreshIdle) {
                    it.autoRefresh()
                    // 按上一页码重新加载
                    reloadPage(currentPage - 1)
                }
            }
        }
        this.refreshLayout = refreshSwipe
        refreshConfig?.adapter?.run {
            headerWithEmptyEnable = (
                refreshConfig?.headerWithEmptyEnable == true
            )
            // The empty view reuses the error layout with its button hidden and the empty-list
            // text.
            setEmptyView(createEmptyView())
            //填充顶部view
            createHeaderView(layoutInflater)?.let {
                setHeaderView(it)
            }
            //填充底部view
            createFooterView(layoutInflater)?.let {
                setFooterView(it)
            }
            if (refreshConfig?.isHasLoadMore == true) {
                loadMoreModule.setOnLoadMoreListener {
                    // page is read when the listener fires, so after the first page arrives this
                    // asks for page 2.
                    loadMoreData(page)
                }
            }
        }
        viewBinding.baseRefreshRecycler.also {
            // A vertical LinearLayoutManager is set first; initRecyclerView runs after the adapter
            // is attached and may replace either.
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = refreshConfig?.adapter
            initRecyclerView(it)
        }

        // 初始化头部布局
        createRefreshHeaderView()?.let {
            viewBinding.baseRefreshHeader.addView(it)
        }
        // 初始化底部悬浮布局
        createFloatBottomView()?.let {
            viewBinding.baseRefreshFloatBottom.addView(it)
        }
        // 初始化头部悬浮布局
        viewBinding.baseRefreshFloatTop.also {
            // The top float ViewStub is only handed to initFloatTopView, whose default does
            // nothing.
            initFloatTopView(it)
        }
    }

    /**
     * 创建空页面
     */
    private fun createEmptyView(): View {
        errorBinding = BaseErrorViewBinding.inflate(layoutInflater).apply {
            root.visibility = View.VISIBLE
            baseCommonBtn.visibility = View.GONE
            baseCommonTv.text = getString(R.string.base_common_load_empty)
        }
        return errorBinding?.root!!
    }

    /**
     * 创建列表头部view
     */
    protected open fun createHeaderView(layoutInflater: LayoutInflater): View? {
        return null
    }

    /**
     * 初始化顶部悬浮布局
     */
    protected open fun initFloatTopView(viewStub: ViewStub) {
    }

    /**
     * 创建刷新控件上方的头部view
     */
    protected open fun createRefreshHeaderView(): View? {
        return null
    }

    /**
     * 创建底部悬浮view
     */
    protected open fun createFloatBottomView(): View? {
        return null
    }

    /**
     * 创建尾部view
     */
    protected open fun createFooterView(layoutInflater: LayoutInflater): View? {
        return null
    }

    /**
     * 关闭当前刷新状态，一般在请求结束后调用
     */
    private fun finishRefreshing() {
        // Idle is restored only when a refresh was running; the update methods also set it
        // afterwards.
        if (refreshLayout?.isRefreshing == true) {
            refreshLayout?.finishRefresh(true)
            isRefreshIdle = true
        }
    }

    /**
     * 设置列表数据（不带分页字段）
     * @param list 数据集合，页码大于1时追加，否则替换。
     * @param total 总数，用于判断是否还有下一页。
     */
    fun updateData(list: MutableList<T>?, total: Int = 0) {
        finishRefreshing()
        isRefreshIdle = true
        // Without load more, the whole list is replaced. With it, page 1 replaces the list and
        // later pages append a non-null list.
        if (refreshConfig?.isHasLoadMore == true) {
            if (page > 1) {
                list?.let { refreshConfig?.adapter?.addData(it) }
            } else {
                refreshConfig?.adapter?.setNewInstance(list)
            }
            // Requires an adapter whenever isHasLoadMore is true. Example: 20 items shown and
            // total 45 calls loadMoreComplete(). With total left at 0, loadMoreEnd() is always called.
            if (refreshConfig?.adapter?.data?.size!! < total) {
                refreshConfig?.adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                refreshConfig?.adapter?.loadMoreModule?.loadMoreEnd()
            }
            // page advances after each response, for example from 1 to 2 after the first page, so
            // the next load-more request asks for page 2; currentPage is not touched here.
            page++
        } else {
            refreshConfig?.adapter?.setNewInstance(list)
        }
    }

    /**
     * 设置列表数据（带分页字段）
     *
     * @param list 数据集合。
     * @param currentPage 当前加载的页码。
     * @param pageSize 每页大小，大于0时才会更新。
     * @param total 总数，用于判断是否还有下一页。
     */
    fun updateDataDown(
        list: MutableList<T>?,
        currentPage: Int,
        pageSize: Int = 0,
        total: Int = 0,
    ) {
        finishRefreshing()
        isRefreshIdle = true
        if (refreshConfig?.isHasLoadMore == true) {
            // An empty or null later page leaves the adapter untouched, an empty or null first page
            // clears it; page is still resynced and advanced.
            if (!list.isNullOrEmpty()) {
                // 加载的是下一页时追加，否则替换列表
                if (page > 1 && page == currentPage) {
                    // When appending to an empty adapter, currentPage moves to the response page.
                    if (refreshConfig?.adapter?.data?.isNullOrEmpty() == true) {
                        this.currentPage = currentPage
                    }
                    refreshConfig?.adapter?.addData(list)
                } else {
                    // A response for a page other than the expected one, such as page 1 from a
                    // pull refresh while page is 3, replaces the list.
                    this.currentPage = currentPage
                    refreshConfig?.adapter?.setNewInstance(list)
                }
            } else if (currentPage == 1) {
                refreshConfig?.adapter?.setNewInstance(list)
            }
            // page is resynced to the response page before it advances, so after page 2 the next
            // request is for page 3.
            page = currentPage
            // Zero keeps the last positive size, so later calls can omit it. Example: with
            // pageSize 20 and total 45, page 2 gives 40 < 45 and keeps load more open, while page
            // 3 gives 60 and ends it. If pageSize is still 0, any positive total keeps it open.
            if (pageSize > 0) {
                this.pageSize = pageSize
            }
            // 必须保证 this.pageSize 不等于 0
            if (currentPage * this.pageSize < total) {
                refreshConfig?.adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                refreshConfig?.adapter?.loadMoreModule?.loadMoreEnd()
            }
            page++
        } else {
            refreshConfig?.adapter?.setNewInstance(list)
        }
    }

    /**
     * 追加更多的数据
     * 页码大于1时追加，否则替换列表。
     * 此方法只会更新 page，不会维护 currentPage。
     *
     * @param list 数据集合。
     * @param pageSize 每页大小，大于0时才会更新。
     * @param total 总数，用于判断是否还有下一页。
     */
    fun updateMoreData(
        list: MutableList<T>?,
        pageSize: Int = 0,
        total: Int = 0,
    ) {
        finishRefreshing()
        isRefreshIdle = true
        // Unlike the other two methods, this one runs whether or not isHasLoadMore is set.
        if (page > 1) {
            list?.let { refreshConfig?.adapter?.addData(it) }
        } else {
            refreshConfig?.adapter?.setNewInstance(list)
        }
        // The check uses page before it advances, which is the page just loaded. Example: page 2,
        // pageSize 20, total 45 gives 40 < 45, so loading continues and page becomes 3.
        if (pageSize > 0) {
            this.pageSize = pageSize
        }
        // 必须保证 this.pageSize 不等于 0
        if (this.page * this.pageSize < total) {
            refreshConfig?.adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            refreshConfig?.adapter?.loadMoreModule?.loadMoreEnd()
        }
        page++
    }

    /**
     * 设置刷新是否可用
     */
    protected fun enableRefresh(enableRefresh: Boolean) {
        DLog.d(TAG, "[$TAG] enableRefresh >> $enableRefresh")
        // Before initView runs, refreshLayout is null and this call does nothing.
        refreshLayout?.isEnabled = enableRefresh
    }
}
