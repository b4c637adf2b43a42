/*
 * A plain EditText with only the constructor that layout inflation calls.
 */
package com.rallator.trotpick.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class PickEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs)
