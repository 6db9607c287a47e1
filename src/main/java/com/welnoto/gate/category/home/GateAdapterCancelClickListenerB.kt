package com.welnoto.gate.category.home

import android.app.Dialog
import android.view.View
import android.widget.TextView

import com.welnoto.gate.base.adapter.CommonRecyclerHolder
import com.welnoto.gate.model.GateInfoModel

class GateAdapterCancelClickListenerB(
    private val adapter: PadHomeActivity.GateAdapter,
    private val dialog: Dialog,
    private val item: GateInfoModel.GateInfoItem,
    private val holder: CommonRecyclerHolder,
    private val beforeStatus: Int,
    private val tvGateName: TextView
) : View.OnClickListener {
    /**
     * Same as GateAdapterCancelClickListener: closes the dialog and puts the mode from before back.
     */
    override fun onClick(v: View?) {
        dialog.dismiss()
        item.status = beforeStatus
        adapter.setStatusNew(item, beforeStatus, tvGateName, holder, false)
    }
}
