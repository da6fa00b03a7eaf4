/*
 * A modal tip that the user can leave only through its confirm button. The constructor sets the
 * layout, makes the window background transparent, turns off back-press and outside-touch
 * cancelling, and wires the button. The setters return the dialog so they can be chained before
 * show.
 */
package dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.evlatro.syvatra.R

/**
 * 提示框：可选标题、一段消息和一个确认按钮。只能由确认按钮关闭，关闭后通知监听器。
 */
class TipDialog(context: Context) : AppCompatDialog(context) {

    /**
     * 提示框按钮的监听
     */
    interface OnDialogListener {
        /**
         * 点击了确认，提示框已关闭
         */
        fun onConfirm(dialog: TipDialog)
    }

    private val titleView: TextView
    private val messageView: TextView
    private var listener: OnDialogListener? = null

    init {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_tip)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The !! makes construction throw if dialog_tip lacks these ids.
        titleView = findViewById(R.id.tip_title)!!
        messageView = findViewById(R.id.tip_message)!!
        findViewById<Button>(R.id.tip_confirm)!!.setOnClickListener {
            // dismiss runs before the listener, so onConfirm always sees this dialog already
            // closed.
            dismiss()
            listener?.onConfirm(this)
        }
    }

    fun setMessage(message: String?): TipDialog {
        messageView.text = message ?: ""
        return this
    }

    /**
     * 标题为空时不显示标题栏
     */
    fun setTitle(title: String?): TipDialog {
        titleView.text = title ?: ""
        // Both null and "" hide the title, while a blank string such as " " still shows it. The
        // text is set either way.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        return this
    }

    fun setOnDialogListener(listener: OnDialogListener?): TipDialog {
        this.listener = listener
        return this
    }
}
