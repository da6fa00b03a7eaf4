package adapter

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 单一布局的列表适配器（BRVAH），带加载更多模块
 *
 * Load-more stays off until a listener is set on [loadMoreModule] (BaseRefreshFragment does so
 * when its config asks for paging).
 */
abstract class BaseItemAdapter<T, VH : BaseViewHolder>(
    @LayoutRes layoutResId: Int,
    data: MutableList<T>? = null,
) : BaseQuickAdapter<T, VH>(layoutResId, data), LoadMoreModule
