/*
 * Handles a tap on a visitor dialog's refuse button by calling refuseVisitorApply for the
 * visitor's ID number. Loading, error, completion and result handling go to the Refuse* classes,
 * which read this listener's public fields. The subscription is stored in the shared ref and
 * passed to the activity.
 */
package com.welnoto.gate.category.home

import android.app.Dialog
import android.view.View

import com.welnoto.gate.AppService
import com.welnoto.gate.util.SyslogUtil
import com.welnoto.gate.util.ToastUtil

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import kotlin.jvm.internal.Ref

internal class RefuseClickListener(
    val activity: PadHomeActivity,
    private val disposable: Ref.ObjectRef<Disposable?>,
    val idNumber: String,
    val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Without the permit flag, only a toast appears: nothing is sent and no loading indicator
        // shows.
        if (!activity.securityHasPermit) {
            ToastUtil.show("当前学校没有操作权限！如需开通，请联系相关人员！")
            return
        }
        SyslogUtil.logI("访客管理 => 用户点击了拒绝！不允许放行！")
        disposable.element = AppService.getInstance().refuseVisitorApply(-1L, idNumber)
                .doOnSubscribe(RefuseSubscribeConsumer(this))
                .subscribeBy(
                        RefuseErrorHandler(this),
                        RefuseFinallyAction(this),
                        RefuseResultHandler(this)
                )
        activity.addDisposable(disposable.element)
    }
}
