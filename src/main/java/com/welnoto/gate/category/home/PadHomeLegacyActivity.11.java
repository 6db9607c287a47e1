package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.base.PadBaseTopActivity;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.padalarm.PadAlarmView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 首页Activity
 */

public class PadHomeLegacyActivity extends PadBaseTopActivity implements HomeContract.View, PadAlarmView.AlarmViewMoreListener, PadMoreRecordAdapter.PadMoreRecordAdapterListener {

    private byte[] name = new byte[32];

    private class GateAdapter extends CommonRecyclerAdapter<GateInfoModel.GateInfoItem> {

        ArrayMap<Integer, Integer> map = new ArrayMap<>();

        /**
         * Redraws one gate row for item.status, which the caller has already set to the new value,
         * while beforeStatus holds the value to restore if the change is cancelled or fails.
         * Exactly one of the six toggle layouts ends up selected. A status outside 1–6 changes
         * neither selection nor name. With isShowDialog true it also opens the confirm dialog. The
         * revert paths pass false, so restoring never opens a second dialog.
         */
        private void setStatusNew(GateInfoModel.GateInfoItem item, int beforeStatus, LinearLayout ll_open, LinearLayout ll_close, LinearLayout ll_two_direction, LinearLayout ll_in_school, LinearLayout ll_out_school, LinearLayout ll_auto, TextView tv_name, CommonRecyclerHolder holder, boolean isShowDialog, boolean isChangeAll) {
            switch (item.status) {          //门机状态 1：常开 5：常关 2:进校 4:离校 3：双向 6:自动
                case 1:
                    ll_open.setSelected(true);
                    ll_close.setSelected(false);
                    ll_two_direction.setSelected(false);
                    ll_in_school.setSelected(false);
                    ll_out_school.setSelected(false);
                    ll_auto.setSelected(false);
                    // The suffixed name and colour are applied only when the row's data item
                    // exists and has a non-empty name. Otherwise the TextView keeps its previous
                    // text and colour. The same rule holds in every case below.
                    if (null != mData.get(holder.position) && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String format = mData.get(holder.position).name + "(常开)";
                        tv_name.setText(format);
                        setLines(tv_name, 2, format);
                        tv_name.setTextColor(getResources().getColor(R.color.gate_status_leave_often));
                    }

                    break;
                case 5:
                    ll_open.setSelected(false);
                    ll_close.setSelected(true);
                    ll_two_direction.setSelected(false);
                    ll_in_school.setSelected(false);
                    ll_out_school.setSelected(false);
                    ll_auto.setSelected(false);
                    if (null != mData.get(holder.position) && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String format = mData.get(holder.position).name + "(离校)";
                        tv_name.setText(format);
                        setLines(tv_name, 2, format);
                        tv_name.setTextColor(getResources().getColor(R.color.gate_status_enter_often));
                    }

                    break;
                case 2:
                    ll_open.setSelected(false);
                    ll_close.setSelected(false);
                    ll_two_direction.setSelected(false);
                    ll_in_school.setSelected(true);
                    ll_out_school.setSelected(false);
                    ll_auto.setSelected(false);
                    if (null != mData.get(holder.position) && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String format = mData.get(holder.position).name + "(常闭)";
                        tv_name.setText(format);
                        setLines(tv_name, 2, format);
                        tv_name.setTextColor(getResources().getColor(R.color.gate_status_leave));
                    }


                    break;
                case 4:
                    ll_open.setSelected(false);
                    ll_close.setSelected(false);
                    ll_two_direction.setSelected(false);
                    ll_in_school.setSelected(false);
                    ll_out_school.setSelected(true);
                    ll_auto.setSelected(false);
                    if (null != mData.get(holder.position) && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String format = mData.get(holder.position).name + "(进校)";
                        tv_name.setText(format);
                        setLines(tv_name, 2, format);
                        tv_name.setTextColor(getResources().getColor(R.color.gate_status_enter));
                    }

                    break;
                case 3:
                    ll_open.setSelected(false);
                    ll_close.setSelected(false);
                    ll_two_direction.setSelected(true);
                    ll_in_school.setSelected(false);
                    ll_out_school.setSelected(false);
                    ll_auto.setSelected(false);
                    if (null != mData.get(holder.position) && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String format = mData.get(holder.position).name + "(双向)";
                        tv_name.setText(format);
                        setLines(tv_name, 2, format);
                        tv_name.setTextColor(getResources().getColor(R.color.gate_status_close));
                    }

                    break;
                case 6:
                    ll_open.setSelected(false);
                    ll_close.setSelected(false);
                    ll_two_direction.setSelected(false);
                    ll_in_school.setSelected(false);
                    ll_out_school.setSelected(false);
                    ll_auto.setSelected(true);
                    if (null != mData.get(holder.position) && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String format = mData.get(holder.position).name + "(自动)";
                        tv_name.setText(format);
                        setLines(tv_name, 2, format);
                        tv_name.setTextColor(getResources().getColor(R.color.gate_status_leave));
                    }

                    break;
            }

            if (isShowDialog) {
                SyslogUtil.logI("访客管理 => 显示访客管理详情对话框！");
                Dialog dialog = new Dialog(PadHomeLegacyActivity.this, R.style.DialogNoBg);
                dialog.show();
                Window window = dialog.getWindow();
                // Returning here leaves the dialog without any button listeners, and item.status
                // stays at the new value.
                if (window == null) return;
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) getResources().getDimension(R.dimen.x838_for_classbadge);
                params.height = (int) getResources().getDimension(R.dimen.x620_for_classbadge);
                window.setAttributes(params);
                window.setGravity(Gravity.CENTER);
                View view = LayoutInflater.from(PadHomeLegacyActivity.this).inflate(R.layout.pad_dialog_change_status, null, false);
                window.setContentView(view);
                LinearLayout ll_ok = (LinearLayout) view.findViewById(R.id.ll_ok);
                LinearLayout ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
                ll_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the request is sent. From here on, failure
                        // is reported only through onError.
                        dialog.dismiss();

                        final String direction;

                        // Maps the chosen status to the direction string the server call expects,
                        // e.g. 3 sends "duplex". A status outside 1–6 sends an empty string.
                        switch (item.status) {

                            case 6:
                                direction = "timebased";
                                break;
                            case 5:
                                direction = "close";
                                break;
                            case 4:
                                direction = "exit";
                                break;
                            case 3:
                                direction = "duplex";
                                break;
                            case 2:
                                direction = "entry";
                                break;
                            case 1:
                                direction = "bypass";
                                break;
                            default:
                                direction = "";
                                break;
                        }
                        // tunnel_id is looked up in mData through holder.position at click time,
                        // not when the dialog was built.
                        Log.e("PadHomeLegacyActivity", "tunnel_id:" + mData.get(holder.position).tunnel_id + "," + "direct:" + direction);
                        // The loading indicator appears when the request is subscribed. It is
                        // hidden in onComplete on success and in onError on failure. onNext itself
                        // leaves it showing.
                        AppService.getInstance().changeTunnelDirect(mData.get(holder.position).tunnel_id, direction).doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showLoading();
                            }
                        }).subscribe(new Observer<LslResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // The subscription is handed to the activity so it can be disposed
                                // along with the activity's other requests.
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(LslResponse response) {
                                Log.e("PadHomeLegacyActivity", "response:" + response.toString());
                                SyslogUtil.logI("设置闸机状态成功！闸机ID：" + mData.get(holder.position).tunnel_id + ",dir:" + direction);
                                Log.e("PadHomeLegacyActivity", "onNext: 设置闸机状态成功！闸机ID：" + mData.get(holder.position).tunnel_id + ",dir:" + direction);
                                // Records the status the server accepted, keyed by adapter
                                // position. It is written only on success, so cancelled or failed
                                // changes never reach this map.
                                map.put(holder.position, item.status);
                            }

                            @Override
                            public void onError(Throwable e) {
                                SyslogUtil.logE("设置闸机状态失败！" + e.getMessage());
                                Log.e("PadHomeLegacyActivity", "onNext: 设置闸机状态失败！" + e.getMessage());
                                ToastUtil.show("设置闸机状态失败！" + e.getMessage());
                                //还原原来状态
                                item.status = beforeStatus;
                                setStatusNew(item, beforeStatus, ll_open, ll_close, ll_two_direction, ll_in_school, ll_out_school, ll_auto, tv_name, holder, false, true);
                                dismissLoading();
                            }

                            @Override
                            public void onComplete() {
                                dismissLoading();
                            }
                        });

                    }
                });

                ll_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Cancelling restores the previous status the same way a failed request
                        // does. No request is sent.
                        item.status = beforeStatus;
                        setStatusNew(item, beforeStatus, ll_open, ll_close, ll_two_direction, ll_in_school, ll_out_school, ll_auto, tv_name, holder, false, true);
                    }
                });

                view.findViewById(R.id.rl_exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Closing through the exit area counts as a cancel: the previous status is
                        // restored and the row is redrawn without a dialog.
                        item.status = beforeStatus;
                        setStatusNew(item, beforeStatus, ll_open, ll_close, ll_two_direction, ll_in_school, ll_out_school, ll_auto, tv_name, holder, false, true);
                    }
                });
            }

        }
    }


}
