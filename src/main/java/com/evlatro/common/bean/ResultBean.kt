/*
 * Plain result holder; the defaults give a success with an empty message and no data.
 */
package com.evlatro.common.bean

/**
 * 通用结果：code 为 0 表示成功，msg 为说明，data 为附带的数据
 */
class ResultBean @JvmOverloads constructor(val code: Int = 0, val msg: String = "", val data: Any? = null) {
    val isSuccess: Boolean
        get() = code == 0

    override fun toString(): String = "ResultBean(code=$code, msg=$msg, data=$data)"
}
