/*
 * Logs that the visitor status dialog was closed, then dismisses the dialog it was given.
 */
package com.welnoto.gate.category.home

import android.app.Dialog
import android.view.View

import com.welnoto.gate.util.SyslogUtil

internal class CloseDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        SyslogUtil.logI("访客管理 => 用户关闭了访客验证状态对话框！")
        dialog.dismiss()
    }
}
