/*
 * Gives BRVAH the footer layout and the four state views it switches between for load-more. After
 * the base class has updated them, it starts the footer's Lottie animation in the Loading state
 * and cancels it in every other state.
 */
package com.evlatro.common.base.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlatro.common.R

/**
 * 列表加载更多的底部视图（Lottie 加载动画）
 *
 * Set as BRVAH's default load-more view by BaseFragment; the animation only runs while the
 * loading state is shown.
 */
class LoadMoreLottieView : BaseLoadMoreView() {

    /**
     * attachToRoot is false because the adapter adds the footer itself.
     */
    override fun getRootView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.base_load_more_view, parent, false)

    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_loading)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.load_more_complete)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_end)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_fail)

    override fun convert(holder: BaseViewHolder, position: Int, loadMoreStatus: LoadMoreStatus) {
        // super runs first, so the state views' visibility is already set when the animation is
        // started or stopped.
        super.convert(holder, position, loadMoreStatus)
        val lottie = holder.getView<LottieAnimationView>(R.id.load_more_lottie)
        if (loadMoreStatus == LoadMoreStatus.Loading) {
            lottie.playAnimation()
        } else {
            lottie.cancelAnimation()
        }
    }
}
