/*
 * Click handler that jumps the given RecyclerView straight to its first row, without smooth
 * scrolling.
 */
package com.welnoto.gate.category.home

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GateAdapterTopClickListener(private val recyclerView: RecyclerView) : View.OnClickListener {
    override fun onClick(v: View?) = recyclerView.scrollToPosition(0)
}
