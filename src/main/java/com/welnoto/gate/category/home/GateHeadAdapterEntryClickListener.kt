/*
 * Click handler that, when clicked, reads the tunnel_id at the holder's current position and asks
 * the activity to open that gate for entry.
 */
package com.welnoto.gate.category.home

import android.util.Log
import android.view.View

import com.welnoto.gate.base.adapter.CommonRecyclerHolder

class GateHeadAdapterEntryClickListener(private val adapter: PadHomeActivity.GateHeadAdapter, private val holder: CommonRecyclerHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        Log.d("PadHomeActivity", "进校 id: ${adapter.mData[holder.position].tunnel_id}")
        adapter.activity.openGateNew(adapter.mData[holder.position].tunnel_id, "entry")
    }
}
