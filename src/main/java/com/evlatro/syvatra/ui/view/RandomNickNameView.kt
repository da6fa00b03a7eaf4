package com.evlatro.syvatra.ui.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.evlatro.syvatra.R
import kotlin.random.Random

/**
 * Nickname input with a dice button that fills in a random name (a word from each of two lists
 * and a number). Reports every edit and focus change to its [OnEditListener].
 */
class RandomNickNameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnEditListener {
        fun onTextChanged(text: String)

        fun onFocusChanged(isFocused: Boolean, wasFocused: Boolean)
    }

    private val editText = EditText(context)
    private val diceButton = ImageView(context)
    private var listener: OnEditListener? = null
    private var hadFocus = false

    var text: String
        get() = editText.text?.toString() ?: ""
        set(value) {
            editText.setText(value)
            editText.setSelection(editText.length())
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        editText.id = R.id.nickname_edit
        editText.isSingleLine = true
        editText.hint = context.getString(R.string.role_nickname_hint)
        // Room for one character past the limit, so the page can tell a too long name.
        editText.filters = arrayOf(InputFilter.LengthFilter(MAX_INPUT))
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        diceButton.id = R.id.nickname_random
        diceButton.setImageResource(R.drawable.ic_role_dice)
        diceButton.contentDescription = context.getString(R.string.role_nickname_random)
        diceButton.setOnClickListener { text = randomName() }
        val size = (40 * resources.displayMetrics.density).toInt()
        addView(diceButton, LayoutParams(size, size))

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                listener?.onTextChanged(s?.toString() ?: "")
            }
        })
        editText.setOnFocusChangeListener { _, hasFocus ->
            val was = hadFocus
            hadFocus = hasFocus
            listener?.onFocusChanged(hasFocus, was)
        }
    }

    fun setOnEditListener(listener: OnEditListener?) {
        this.listener = listener
    }

    /** A name from the two word lists and a number, at most [MAX_RANDOM] characters. */
    private fun randomName(): String {
        val firsts = resources.getStringArray(R.array.role_nickname_first)
        val seconds = resources.getStringArray(R.array.role_nickname_second)
        val words = firsts[Random.nextInt(firsts.size)] + seconds[Random.nextInt(seconds.size)]
        val name = words + Random.nextInt(10, 100)
        return if (name.length <= MAX_RANDOM) name else words.take(MAX_RANDOM)
    }

    private companion object {
        const val MAX_INPUT = 13
        const val MAX_RANDOM = 12
    }
}
