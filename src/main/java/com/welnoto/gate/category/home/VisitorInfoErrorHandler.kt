/*
 * Error callback for fetching visitor info that puts the throwable's message in a toast and
 * syslog.
 */
package com.welnoto.gate.category.home

import com.welnoto.gate.util.SyslogUtil
import com.welnoto.gate.util.ToastUtil

internal object VisitorInfoErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        ToastUtil.show("获取访客信息失败! " + throwable.message)
        SyslogUtil.logE("访客管理 => 获取访客信息失败：" + throwable.message)
    }

}
