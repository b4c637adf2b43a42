/*
 * A plain CheckBox with only the constructor that layout inflation calls.
 */
package com.rallator.trotpick.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox

class PickCheckBox(context: Context, attrs: AttributeSet?) : CheckBox(context, attrs)
