/*
 * A plain TextView with only the constructor that layout inflation calls.
 */
package com.rallator.trotpick.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class PickTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
