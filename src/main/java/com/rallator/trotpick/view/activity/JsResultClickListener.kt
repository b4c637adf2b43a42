/*
 * Settles a pending JavaScript dialog on click: action 0 cancels the JsResult, 1 confirms it, and
 * any other value throws an exception.
 */
package com.rallator.trotpick.view.activity

import android.view.View
import android.webkit.JsResult

class JsResultClickListener(
    private val action: Int,
    private val jsResult: Any?
) : View.OnClickListener{

    private val CANCEL = 0
    private val CONFIRM = 1

    override fun onClick(view: View?) {
        when (action) {
            CANCEL -> (jsResult as JsResult).cancel()
            CONFIRM -> (jsResult as JsResult).confirm()
            else -> throw NullPointerException()
        }
    }
}
