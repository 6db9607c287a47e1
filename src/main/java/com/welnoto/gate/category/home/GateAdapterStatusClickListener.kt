/*
 * Confirm handler for the gate mode dialog: it closes the dialog, maps item.status to a direction
 * string and sends that through AppService for the row's tunnel. A loading indicator is shown on
 * subscribe and removed on completion or error. On success the adapter's map records the new
 * status for the row position; on error the row is put back to beforeStatus.
 */
package com.welnoto.gate.category.home

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.TextView

import com.welnoto.gate.AppService
import com.welnoto.gate.base.adapter.CommonRecyclerHolder
import com.welnoto.gate.model.GateInfoModel
import com.welnoto.gate.util.SyslogUtil
import com.welnoto.gate.util.ToastUtil

class GateAdapterStatusClickListener(
    private val adapter: PadHomeActivity.GateAdapter,
    private val dialog: Dialog,
    private val item: GateInfoModel.GateInfoItem,
    private val holder: CommonRecyclerHolder,
    private val beforeStatus: Int,
    private val tvGateName: TextView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        // Status codes 1 to 6 map to bypass, entry, duplex, exit, close and timebased; any other
        // value sends an empty direction.
        val dir = when (item.status) {
            1 -> "bypass"
            2 -> "entry"
            3 -> "duplex"
            4 -> "exit"
            5 -> "close"
            6 -> "timebased"
            else -> ""
        }
        // The tunnel id comes from mData at the holder's position at click time, not from item.
        Log.e("PadHomeActivity", "tunnel_id: ${adapter.mData[holder.position].tunnel_id}, direct: $dir")
        AppService.getInstance()
            .changeTunnelDirect(adapter.mData[holder.position].tunnel_id, dir)
            .doOnSubscribe {
                adapter.activity.showLoading()
            }
            .subscribe({
                Log.e("PadHomeActivity", "response: $it")
                SyslogUtil.logI("设置闸机状态成功！闸机ID：${adapter.mData[holder.position].tunnel_id}, dir: $dir")
                Log.e("PadHomeActivity", "onNext: 设置闸机状态成功！闸机ID：${adapter.mData[holder.position].tunnel_id}, dir: $dir")
                // map is keyed by adapter position, so the stored status belongs to the row slot
                // rather than to a tunnel id.
                adapter.map.put(holder.position, item.status)
            }, { e ->
                SyslogUtil.logE("设置闸机状态失败！${e.message}")
                Log.e("PadHomeActivity", "onNext: 设置闸机状态失败！${e.message}")
                ToastUtil.show("设置闸机状态失败！${e.message}")
                // On failure the old status is restored and the row redrawn with it.
                item.status = beforeStatus
                adapter.setStatusNew(item, beforeStatus, tvGateName, holder, false)
                // The error path removes the loading indicator itself, because onComplete does not
                // run after onError.
                adapter.activity.dismissLoading()
            }, {
                adapter.activity.dismissLoading()
            }, {
                // Each request's Disposable goes to the activity's addDisposable as soon as
                // subscription starts.
                adapter.activity.addDisposable(it)
            })
    }
}
