/*
 * On each received value, scrolls the RecyclerView, if one was given, back to row 0; the value
 * itself is ignored.
 */
package com.welnoto.gate.category.home

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.functions.Consumer

class AutoBackFirstConsumer<T>(private val rv: RecyclerView?) : Consumer<Long> {
    override fun accept(t: Long?) {
        rv?.scrollToPosition(0)
    }

}
