/*
 * Layout listener that trims overflowing text once and then unregisters itself.
 */
package com.welnoto.gate.category.home

import android.view.ViewTreeObserver
import android.widget.TextView

/**
 * 超出最大行数时只保留末尾内容并在前面加省略号
 */
class SetLinesLayoutListener(private val tv: TextView, private val maxLens: Int, private val content: String): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (tv.lineCount > maxLens){
            val lineEndIndex = tv.layout.getLineEnd(maxLens - 1)
            tv.text = "..." + tv.text.subSequence(content.length - lineEndIndex, content.length)
        } else {
            tv.text = tv.text
        }
        // remove listener
        tv.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
