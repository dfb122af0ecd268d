/*
 * Extends Spinner to report when its dropdown opens and closes. A click marks it open and notifies
 * the listener. If the window regains focus while it is marked open, it is treated as closed.
 */
package com.cyravel.flagsoftheworldquizgame

import android.content.Context
import android.util.AttributeSet
import android.widget.Spinner

class CustomSpinner : Spinner{
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var spinnerEventsListener: OnSpinnerEventsListener? = null
    private var isOpen = false

    override fun performClick(): Boolean {
        isOpen = true
        spinnerEventsListener?.onSpinnerOpened(this)
        return super.performClick()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Regaining window focus while marked open is read as the dropdown having closed.
        if(isOpen() && hasFocus){
            notifyClosed()
        }
    }

    /**
     * Clears isOpen first, so a later focus gain does not report the close a second time.
     */
    fun notifyClosed(){
        isOpen = false
        spinnerEventsListener?.onSpinnerClosed(this)
    }

    fun setSpinnerEventsListener(onSpinnerEventsListener: OnSpinnerEventsListener) {
        spinnerEventsListener = onSpinnerEventsListener
    }

    fun isOpen(): Boolean {
        return isOpen
    }

    interface OnSpinnerEventsListener {
        fun onSpinnerOpened(spinner: Spinner)
        fun onSpinnerClosed(spinner: Spinner)
    }
}
