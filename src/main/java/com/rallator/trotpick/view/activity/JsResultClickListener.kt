package com.rallator.trotpick.view.activity

import android.view.View
import android.webkit.JsResult

class JsResultClickListener(
    private val action: Int,
    private val with: Any?
) : View.OnClickListener{

    private val CANCEL = 0
    private val CONFIRM = 1

    override fun onClick(view: View?) {
        when (action) {
            CANCEL -> (with as JsResult).cancel()
            CONFIRM -> (with as JsResult).confirm()
            else -> throw NullPointerException()
        }
    }
}
