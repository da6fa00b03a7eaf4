/*
 * Shows a dialog with no title bar and a transparent window background that holds the square
 * loading layout. Its loading view animates only between onStart and onStop, and one flag sets
 * both back-key and outside-touch cancelling.
 */
package com.evlatro.common.base.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import com.evlatro.common.R
import com.evlatro.common.base.view.BaseLoadingView

/**
 * 方形加载对话框：居中的方块里显示加载动画
 *
 * @param cancelable 是否可以通过返回键或点击外部关闭
 */
class SquareLoadingDialog(context: Context, cancelable: Boolean) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_square_loading)
        // Without this, the default dialog background would frame the layout.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onStart() {
        super.onStart()
        // The lookup is null-safe, so a layout without this view simply shows no animation.
        findViewById<BaseLoadingView>(R.id.square_loading_view)?.showLoading()
    }

    override fun onStop() {
        findViewById<BaseLoadingView>(R.id.square_loading_view)?.hideLoading()
        super.onStop()
    }
}
