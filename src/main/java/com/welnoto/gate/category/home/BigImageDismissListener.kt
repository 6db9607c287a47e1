/*
 * Click listener that logs and dismisses the big-image dialog it was built with, ignoring which
 * view was clicked.
 */
package com.welnoto.gate.category.home

import android.app.Dialog
import android.view.View

import com.welnoto.gate.util.SyslogUtil

class BigImageDismissListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        SyslogUtil.logI("已关闭「大图」对话框！")
        dialog.dismiss()
    }
}
