/*
 * Scroll listener for the gate list. On every scroll-state change, idle included, it logs and then
 * passes the RecyclerView to the activity's autoBackFirst.
 */
package com.welnoto.gate.category.home

import android.util.Log

import androidx.recyclerview.widget.RecyclerView

class GateAdapterScrollListener(private val adapter: PadHomeActivity.GateAdapter) :
    RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        Log.e("PadHomeActivity", "onScrollStateChanged")
        adapter.activity.autoBackFirst(recyclerView)
    }
}
