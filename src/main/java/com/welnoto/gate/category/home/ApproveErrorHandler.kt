/*
 * Error callback for the approve request: it hides the loading indicator, logs the throwable's
 * message to syslog and logcat, and shows a fixed toast without that message.
 */
package com.welnoto.gate.category.home

import android.util.Log

import com.welnoto.gate.util.SyslogUtil
import com.welnoto.gate.util.ToastUtil

internal class ApproveErrorHandler(private val owner: ApproveClickListener) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        owner.activity.dismissLoading()
        SyslogUtil.logE("访客管理 => 保安申请通过失败！" + throwable.message)
        Log.e("PadHomeActivity", "访客管理 => 保安申请通过失败！" + throwable.message)
        ToastUtil.show("保安申请通过失败！")
    }

}
