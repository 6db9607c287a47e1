/*
 * Handles a tap on a visitor dialog's approve button by calling allowVisitorDone for the visitor's
 * ID number. Loading, error, completion and result handling go to the Approve* classes, which read
 * this listener's public fields. The resulting subscription is written into the shared ref and
 * passed to the activity.
 */
package com.welnoto.gate.category.home

import android.app.Dialog
import android.view.View
import android.widget.TextView

import com.welnoto.gate.AppService
import com.welnoto.gate.util.SyslogUtil
import com.welnoto.gate.util.ToastUtil

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import kotlin.jvm.internal.Ref

internal class ApproveClickListener(
    val activity: PadHomeActivity,
    private val disposable: Ref.ObjectRef<Disposable?>,
    val idNumber: String,
    val btnRefuse: TextView,
    val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Without the permit flag, only a toast appears: no request is sent and no loading
        // indicator shows.
        if (!activity.securityHasPermit) {
            ToastUtil.show("当前学校没有操作权限！如需开通，请联系相关人员！")
            return
        }
        SyslogUtil.logI("访客管理 => 用户点击了通过！即将调用打开闸机！")
        disposable.element = AppService.getInstance().allowVisitorDone(-1L, idNumber)
                .doOnSubscribe(ApproveSubscribeConsumer(this))
                .subscribeBy(
                        ApproveErrorHandler(this),
                        ApproveFinallyAction(this),
                        ApproveResultHandler(this)
                )
        activity.addDisposable(disposable.element)
    }
}
