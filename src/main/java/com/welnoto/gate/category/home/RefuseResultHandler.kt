/*
 * Handles the refuse response, where code 0 means success and any other code means failure.
 */
package com.welnoto.gate.category.home

import android.util.Log

import com.welnoto.gate.net.LslResponse
import com.welnoto.gate.util.SyslogUtil
import com.welnoto.gate.util.ToastUtil

internal class RefuseResultHandler(private val owner: RefuseClickListener) : (LslResponse<Any>) -> Unit {
    override fun invoke(result: LslResponse<Any>) {
        owner.activity.dismissLoading()
        if (result.code == 0) {
            SyslogUtil.logI("访客管理 => 保安申请拒绝成功 => 准备打开闸机")
            Log.e("PadHomeActivity", "访客管理 => 保安申请拒绝成功 => 准备打开闸机")
            ToastUtil.show("成功设置状态！")
            // Dismisses the refuse dialog before opening the status dialog for the same ID number.
            owner.dialog.dismiss()
            owner.activity.showVisitorStatusDialog(owner.idNumber)
        } else {
            // Failure is logged only to syslog, not logcat, and the dialog stays open.
            SyslogUtil.logE("访客管理 => 保安设置拒绝失败：" + result.msg)
            ToastUtil.show("设置状态失败：" + result.msg)
        }
    }

}
