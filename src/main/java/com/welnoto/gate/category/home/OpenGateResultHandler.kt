/*
 * Success callback for a gate-open request that ignores the response body and logs the result. It
 * shows a toast for a dir of "entry" or "exit", matched case-insensitively, and any other dir
 * shows no toast.
 */
package com.welnoto.gate.category.home

import com.welnoto.gate.net.LslResponse
import com.welnoto.gate.util.SyslogUtil
import com.welnoto.gate.util.ToastUtil

/**
 * openGate的结果回调
 */
class OpenGateResultHandler(private val dir: String): (LslResponse<Any>) -> Unit {
    override fun invoke(response: LslResponse<Any>) {
        SyslogUtil.logI("闸机单次放行成功！方向：$dir")
        when {
            "entry".equals(dir, true) ->  ToastUtil.show("闸机单次放行成功！方向：进校")
            "exit".equals(dir, true) -> ToastUtil.show("闸机单次放行成功！方向：出校")
        }
    }
}
