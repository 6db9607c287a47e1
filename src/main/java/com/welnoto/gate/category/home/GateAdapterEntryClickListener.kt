/*
 * Click handler that logs the row's tunnel_id and asks the activity to open that gate in the entry
 * direction. The item is fixed when the listener is built.
 */
package com.welnoto.gate.category.home

import android.util.Log
import android.view.View

import com.welnoto.gate.model.GateInfoModel

class GateAdapterEntryClickListener(private val adapter: PadHomeActivity.GateAdapter, private val item: GateInfoModel.GateInfoItem) : View.OnClickListener {
    override fun onClick(v: View?) {
        Log.d("PadHomeActivity", "进校 id: ${item.tunnel_id}")
        adapter.activity.openGateNew(item.tunnel_id, "entry")
    }
}
