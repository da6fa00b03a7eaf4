/*
 * Wraps each screen's own binding in a shared layout with content, error, empty and loading areas,
 * and switches among them. onCreateView inflates the shared layout, and onViewCreated binds it and
 * inflates the subclass binding into the content area. onResume shows loading on each view's first
 * resume and calls loadData until showBaseContentView marks the data as loaded, but only while
 * CommonManager's load check passes. The error area is a ViewStub whose inflate listener wires the
 * retry button and the error text. onDestroyView drops the binding and resets both flags.
 */
package com.evlatro.common.base

import androidx.viewbinding.ViewBinding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView

import com.evlatro.common.CommonManager
import com.evlatro.common.R
import com.evlatro.common.base.mvp.IPresenter
import com.evlatro.common.base.view.LoadMoreLottieView
import com.evlatro.common.databinding.BaseLayBinding
import com.evlatro.common.util.DLog

import com.chad.library.adapter.base.module.LoadMoreModuleConfig

/**
 * BaseFragment 基类
 */
abstract class BaseFragment<V : ViewBinding, P : IPresenter> : IBaseFragment<V, P>(),
    BaseFragmentImp {
    /**
     * 日志标签
     */
    val TAG: String = this.javaClass.simpleName

    /**
     * 顶层布局View binding
     */
    private var binding: BaseLayBinding? = null

    /**
     * 数据是否已经加载过
     */
    private var hasLoadedData = false

    /**
     * 布局填充器
     */
    lateinit var mInflater: LayoutInflater

    /**
     * 异常页面的文本控件
     */
    private lateinit var mErrorTv: TextView

    /**
     * 是否是Resume的首次回调
     */
    private var isFirstResume = true

    /**
     * @return: 标识当前Fragment的数据是否已经加载过
     */
    fun isDataLoaded(): Boolean {
        return hasLoadedData
    }

    /**
     * 统一隐藏所有状态布局的View
     */
    protected fun hideAllStateViews() {
        // The loading area only gets preload() here rather than showLoading(), so no state is
        // shown until a show method runs.
        binding?.apply {
            baseCommonContent.visibility = View.GONE
            baseCommonError.visibility = View.GONE
            baseCommonEmpty.visibility = View.GONE
            baseCommonLoading.preload()
        }
    }

    /**
     * The inflater is kept because onViewCreated needs it for the subclass binding; the shared
     * root is returned without being attached to container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        this.mInflater = inflater
        return inflater.inflate(R.layout.base_lay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //设置默认的加载更多View
        if (LoadMoreModuleConfig.defLoadMoreView !is LoadMoreLottieView) {
            // The type check sets the shared load-more default once instead of replacing it on
            // every view creation.
            LoadMoreModuleConfig.defLoadMoreView = LoadMoreLottieView()
        }
        val viewBinding = BaseLayBinding.bind(view)
        binding = viewBinding

        // The listener must be set before the stub can inflate, because mErrorTv is only assigned
        // inside it.
        viewBinding.baseCommonError.setOnInflateListener { stub, inflated ->
            BaseFragment.Companion.onErrorViewInflated(
                this,
                stub,
                inflated
            )
        }
        // The subclass binding is inflated straight into the content container and passed to
        // setViewBinding before super.onViewCreated runs.
        val contentView = getViewBinding(this.mInflater, viewBinding.baseCommonContent, true)
        setViewBinding(contentView)
        super.onViewCreated(view, savedInstanceState)
        hideAllStateViews()
    }

    override fun onResume() {
        super.onResume()
        // Both flags are reset in onDestroyView, so each new view shows the loading view and loads
        // its data again.
        if (isFirstResume) {
            isFirstResume = false
            showBaseLoadingView()
            onFirstResume()
        }
        DLog.d(TAG, "$TAG >> onResume # isHasLoadData = $hasLoadedData")
        if (CommonManager.mInterface.checkFragmentLoadStatus()) { //避免被主游戏界面回调
            if (!hasLoadedData) {
                loadData()
            }
            onNewResume()
        } else {
            DLog.w(TAG, "$TAG >> onResume # checkFragmentLoadStatus = false 【==isGamePage】")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Every show method goes through binding?, so calls made after the view is destroyed do
        // nothing.
        binding = null
        isFirstResume = true
        hasLoadedData = false
    }

    override fun showBaseContentView() {
        // The loaded flag is set only here, so an empty or error result leaves it false and the
        // next resume calls loadData again.
        hasLoadedData = true
        binding?.apply {
            baseCommonContent.visibility = View.VISIBLE
            baseCommonError.visibility = View.GONE
            baseCommonEmpty.visibility = View.GONE
            baseCommonLoading.hideLoading()
        }
    }

    override fun showBaseEmptyView() {
        binding?.apply {
            baseCommonContent.visibility = View.GONE
            baseCommonError.visibility = View.GONE
            baseCommonEmpty.visibility = View.VISIBLE
            baseCommonLoading.hideLoading()
        }
    }

    override fun showBaseErrorView(isNoNetwork: Boolean) {
        binding?.apply {
            baseCommonContent.visibility = View.GONE
            // On first use, making the stub visible inflates it and runs onErrorViewInflated,
            // which assigns mErrorTv before the text below is set.
            baseCommonError.visibility = View.VISIBLE
            baseCommonEmpty.visibility = View.GONE
            baseCommonLoading.hideLoading()
            mErrorTv.text = if (isNoNetwork) {
                getString(R.string.base_common_no_network)
            } else {
                getString(R.string.base_common_load_error)
            }
        }
    }

    override fun showBaseLoadingView() {
        binding?.apply {
            baseCommonContent.visibility = View.GONE
            baseCommonError.visibility = View.GONE
            baseCommonEmpty.visibility = View.GONE
            baseCommonLoading.showLoading()
        }
    }


    companion object {

        private fun onErrorViewInflated(
            fragment: BaseFragment<*, *>,
            stub: ViewStub,
            inflated: View,
        ) {
            // Retry shows loading and reruns loadData; hasLoadedData stays false until content is
            // shown.
            inflated.findViewById<TextView>(R.id.base_common_btn).setOnClickListener {
                fragment.onRetryClick(it)
            }
            fragment.mErrorTv = inflated.findViewById(R.id.base_common_tv)
        }

        private fun BaseFragment<*, *>.onRetryClick(view: View) {
            showBaseLoadingView()
            loadData()
        }
    }
}
