package com.evlatro.common.base.mvp

/**
 * Presenter of an [com.evlatro.common.base.IBaseFragment]; the fragment creates it once and
 * detaches it when the fragment is destroyed.
 */
interface IPresenter {
    /**
     * 页面销毁时回调，释放对页面的引用
     */
    fun onDetach() {}
}
