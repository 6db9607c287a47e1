/*
 * Click listener that only dismisses the dialog it holds, ignoring which view was clicked.
 */
package com.welnoto.gate.category.home

import android.app.Dialog
import android.view.View

class ElectricityTipDismissListener(private val dialog: Dialog): View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
