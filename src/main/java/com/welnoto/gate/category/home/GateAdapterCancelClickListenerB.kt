package com.welnoto.gate.category.home

import android.app.Dialog
import android.view.View

class GateAdapterCancelClickListenerB(private val dialog: Dialog) : View.OnClickListener {
    /**
     * Same as GateAdapterCancelClickListener: only closes the dialog.
     */
    override fun onClick(v: View?) = dialog.dismiss()
}
