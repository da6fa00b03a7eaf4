package com.evlatro.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.evlatro.common.base.mvp.IPresenter

/**
 * 带 ViewBinding 和 Presenter 的 Fragment 基类
 *
 * The view is inflated through [getViewBinding] and handed to [initView] once the view exists;
 * [getBinding] is null outside the view's lifetime.
 */
abstract class IBaseFragment<V : ViewBinding, P : IPresenter> : Fragment() {

    /**
     * 当前页面的 binding，onDestroyView 后为 null
     */
    private var mViewBinding: V? = null

    /**
     * createPresenter 创建的 Presenter，可为 null
     */
    protected var mPresenter: P? = null
        private set

    /**
     * 创建页面的 binding
     */
    abstract fun getViewBinding(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): V

    /**
     * binding 创建后初始化页面
     */
    abstract fun initView(viewBinding: V, savedInstanceState: Bundle?)

    /**
     * 创建 Presenter，不需要时返回 null
     */
    abstract fun createPresenter(): P?

    fun getBinding(): V? = mViewBinding

    /**
     * For subclasses that inflate the binding themselves inside their own top layout.
     */
    protected fun setViewBinding(viewBinding: V) {
        mViewBinding = viewBinding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = createPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val viewBinding = getViewBinding(inflater, container, false)
        mViewBinding = viewBinding
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewBinding?.let { initView(it, savedInstanceState) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mViewBinding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.onDetach()
        mPresenter = null
    }
}
