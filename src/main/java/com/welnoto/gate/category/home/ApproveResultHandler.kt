/*
 * Handles the approve response, where code 0 counts as success and any other code as failure.
 */
package com.welnoto.gate.category.home

import android.util.Log
import android.view.View

import com.welnoto.gate.net.LslResponse
import com.welnoto.gate.util.SyslogUtil
import com.welnoto.gate.util.ToastUtil

internal class ApproveResultHandler(private val owner: ApproveClickListener) : (LslResponse<Any>) -> Unit {
    override fun invoke(result: LslResponse<Any>) {
        owner.activity.dismissLoading()
        if (result.code == 0) {
            // fromPass is set only while the refuse button is visible; otherwise the flag keeps
            // its value.
            if (owner.btnRefuse.visibility == View.VISIBLE) {
                owner.activity.fromPass = true
            }
            SyslogUtil.logI("访客管理 => 保安申请通过成功 => 准备打开闸机")
            Log.e("PadHomeActivity", "访客管理 => 保安申请通过成功 => 准备打开闸机")
            // Dismisses the approve dialog before opening the status dialog for the same ID
            // number.
            owner.dialog.dismiss()
            owner.activity.showVisitorStatusDialog(owner.idNumber)
        } else {
            // On failure the server's msg is logged and appended to the toast, and the dialog
            // stays open.
            SyslogUtil.logE("访客管理 => 保安申请通过失败！" + result.msg)
            Log.e("PadHomeActivity", "访客管理 => 保安申请通过失败！" + result.msg)
            ToastUtil.show("保安申请通过失败！" + result.msg)
        }
    }

}
