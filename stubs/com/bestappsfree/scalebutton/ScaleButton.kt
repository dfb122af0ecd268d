// Stand-in for the ScaleButton widget: a Button that shrinks a little while it is pressed.
package com.bestappsfree.scalebutton

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class ScaleButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Button(context, attrs) {

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        val scale = if (pressed) 0.95f else 1f
        scaleX = scale
        scaleY = scale
    }
}
