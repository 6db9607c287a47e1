package com.welnoto.gate.category.home

import android.app.Dialog
import android.view.View

class GateAdapterCancelClickListener(private val dialog: Dialog) : View.OnClickListener {
    /**
     * Only closes the dialog; no status change is sent.
     */
    override fun onClick(v: View?) = dialog.dismiss()
}
