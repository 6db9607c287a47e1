package com.welnoto.gate.category.home

import android.app.Dialog
import android.view.View

class GateAdapterCancelClickListenerB(private val dialog: Dialog) : View.OnClickListener {
    /**
     * Only closes the dialog; unlike GateAdapterCancelClickListener, it puts no mode back.
     */
    override fun onClick(v: View?) = dialog.dismiss()
}
