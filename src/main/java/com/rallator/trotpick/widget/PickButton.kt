/*
 * A plain Button with only the constructor that layout inflation calls.
 */
package com.rallator.trotpick.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class PickButton(context: Context, attrs: AttributeSet?) : Button(context, attrs)
