// Stand-in for the ScaleImageButton widget: an ImageButton that shrinks a little while it is pressed.
package com.bestappsfree.scaleimagebutton

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton

class ScaleImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageButton(context, attrs) {

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        val scale = if (pressed) 0.95f else 1f
        scaleX = scale
        scaleY = scale
    }
}
