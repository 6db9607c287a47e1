package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welnoto.gate.App;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.SkinCompatBubbleSeekBar;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.TimerTask;
import skin.support.content.res.SkinCompatResources;

public class HomeActivity extends BaseTopActivity implements HomeContract.View,
        CameraView.ReloadCameraListListener,
        AlarmView.AlarmViewMoreListener,
        AttendView.AttendViewListener,
        MoreRecordAdapter.MoreRecordAdapterListener,
        CardSettingsView.CardSettingsListener,
        LeaveAdapter.LeaveDetailListener,
        SerialPortListener {
    private InvsIdCardHandler mInvsHandler;

    private boolean isInitSuccess = false;

    private byte[] name = new byte[32];

    /**
     * Gate list adapter. Each row lets the user pick one of six gate directions (0..5) on a seek
     * bar. A pick is confirmed in a dialog and then sent to the server.
     */
    private class GateAdapter extends CommonRecyclerAdapter<GateInfoModel.GateInfoItem> {

        // last status confirmed by the server, per item position
        ArrayMap<Integer, Integer> map = new ArrayMap<>();

        /**
         * Highlights the label for progress, 0..5, in the select colour and fake bold, and resets
         * the other five. It also rewrites the gate name with a status suffix. When isChange is
         * true it then asks the user to confirm and pushes the new direction to the server.
         */
        private void setStatusNew(int progress, SkinCompatBubbleSeekBar sbBubbleSeekbar, TextView mTvStatus0, TextView mTvStatus1, TextView mTvStatus2, TextView mTvStatus3, TextView mTvStatus4, TextView mTvStatus5, TextView tvGateName, CommonRecyclerHolder holder, boolean isChange) {
            switch (progress) {
                case 0://常开
                    mTvStatus0.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select));
                    mTvStatus1.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus2.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus3.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus4.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus5.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus0.getPaint().setFakeBoldText(true);
                    mTvStatus1.getPaint().setFakeBoldText(false);
                    mTvStatus2.getPaint().setFakeBoldText(false);
                    mTvStatus3.getPaint().setFakeBoldText(false);
                    mTvStatus4.getPaint().setFakeBoldText(false);
                    mTvStatus5.getPaint().setFakeBoldText(false);
                    // The suffix is only written when the item exists and has a non-empty name;
                    // otherwise tvGateName keeps its previous text. For example, a name "A"
                    // becomes "A(常开)" and is limited to 2 lines.
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String gateNameStatus = mData.get(holder.position).name + "(常开)";
                        tvGateName.setText(gateNameStatus);
                        HomeActivity.this.setLines(tvGateName, 2, gateNameStatus);
                    }
                    break;
                case 1://进校
                    mTvStatus0.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus1.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select));
                    mTvStatus2.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus3.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus4.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus5.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus0.getPaint().setFakeBoldText(false);
                    mTvStatus1.getPaint().setFakeBoldText(true);
                    mTvStatus2.getPaint().setFakeBoldText(false);
                    mTvStatus3.getPaint().setFakeBoldText(false);
                    mTvStatus4.getPaint().setFakeBoldText(false);
                    mTvStatus5.getPaint().setFakeBoldText(false);
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String gateNameStatus = mData.get(holder.position).name + "(进校)";
                        tvGateName.setText(gateNameStatus);
                        HomeActivity.this.setLines(tvGateName, 2, gateNameStatus);
                    }
                    break;
                case 2://双向
                    mTvStatus0.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus1.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus2.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select));
                    mTvStatus3.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus4.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus5.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus0.getPaint().setFakeBoldText(false);
                    mTvStatus1.getPaint().setFakeBoldText(false);
                    mTvStatus2.getPaint().setFakeBoldText(true);
                    mTvStatus3.getPaint().setFakeBoldText(false);
                    mTvStatus4.getPaint().setFakeBoldText(false);
                    mTvStatus5.getPaint().setFakeBoldText(false);
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String gateNameStatus = mData.get(holder.position).name + "(双向)";
                        tvGateName.setText(gateNameStatus);
                        HomeActivity.this.setLines(tvGateName, 2, gateNameStatus);
                    }
                    break;
                case 3://离校模式
                    mTvStatus0.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus1.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus2.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus3.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select));
                    mTvStatus4.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus5.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus0.getPaint().setFakeBoldText(false);
                    mTvStatus1.getPaint().setFakeBoldText(false);
                    mTvStatus2.getPaint().setFakeBoldText(false);
                    mTvStatus3.getPaint().setFakeBoldText(true);
                    mTvStatus4.getPaint().setFakeBoldText(false);
                    mTvStatus5.getPaint().setFakeBoldText(false);
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String gateNameStatus = mData.get(holder.position).name + "(离校)";
                        tvGateName.setText(gateNameStatus);
                        HomeActivity.this.setLines(tvGateName, 2, gateNameStatus);
                    }
                    break;
                case 4://常闭
                    mTvStatus0.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus1.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus2.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus3.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus4.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select));
                    mTvStatus5.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus0.getPaint().setFakeBoldText(false);
                    mTvStatus1.getPaint().setFakeBoldText(false);
                    mTvStatus2.getPaint().setFakeBoldText(false);
                    mTvStatus3.getPaint().setFakeBoldText(false);
                    mTvStatus4.getPaint().setFakeBoldText(true);
                    mTvStatus5.getPaint().setFakeBoldText(false);
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String gateNameStatus = mData.get(holder.position).name + "(常闭)";
                        tvGateName.setText(gateNameStatus);
                        HomeActivity.this.setLines(tvGateName, 2, gateNameStatus);
                    }
                    break;
                case 5://自动
                    mTvStatus0.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus1.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus2.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus3.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus4.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus5.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select));
                    mTvStatus0.getPaint().setFakeBoldText(false);
                    mTvStatus1.getPaint().setFakeBoldText(false);
                    mTvStatus2.getPaint().setFakeBoldText(false);
                    mTvStatus3.getPaint().setFakeBoldText(false);
                    mTvStatus4.getPaint().setFakeBoldText(false);
                    mTvStatus5.getPaint().setFakeBoldText(true);
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String gateNameStatus = mData.get(holder.position).name + "(自动)";
                        tvGateName.setText(gateNameStatus);
                        HomeActivity.this.setLines(tvGateName, 2, gateNameStatus);
                    }
                    break;
            }
            // Only a user-made change passes isChange as true. Every rollback path calls back in
            // with false, so restoring the old status repaints the labels without opening another
            // confirmation dialog.
            if (isChange) {
                //弹dialog 确认操作
                Dialog dialog = new Dialog(HomeActivity.this, R.style.DialogNoBg);
                // The dialog is shown before its window is sized. The width and height come from
                // dimension resources, and the content view is set afterwards.
                dialog.show();
                Window window = dialog.getWindow();
                // Without a window the dialog has no buttons, so no request can be sent and the
                // slider keeps the unconfirmed position.
                if (window == null) {
                    return;
                }
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = (int) getResources().getDimension(R.dimen.x340_for_classbadge);
                layoutParams.height = (int) getResources().getDimension(R.dimen.x507_for_classbadge);
                window.setAttributes(layoutParams);
                window.setGravity(Gravity.CENTER);
                View inflate = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_change_status, null, false);
                window.setContentView(inflate);
                LinearLayout llOk = inflate.findViewById(R.id.ll_ok);
                LinearLayout llCancel = inflate.findViewById(R.id.ll_cancel);
                RelativeLayout llClose = inflate.findViewById(R.id.rl_close);
                TextView tvContent = inflate.findViewById(R.id.tv_content);
                tvContent.setText("确定切换闸机状态吗？");
                llOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        String direct = "";
                        // These cases must stay in the same order as the label cases above. For
                        // example, progress 3 shows the "(离校)" suffix and sends "exit". A progress
                        // outside 0..5 maps to no direction here and styles no label above.
                        switch (progress) {
                            case 0:
                                direct = "bypass";
                                break;
                            case 1:
                                direct = "entry";
                                break;
                            case 2:
                                direct = "duplex";
                                break;
                            case 3:
                                direct = "exit";
                                break;
                            case 4:
                                direct = "close";
                                break;
                            case 5:
                                direct = "timebased";
                                break;
                        }
                        Log.e("HomeActivity", "tunnel_id:" + mData.get(holder.position).tunnel_id + ",direct:" + direct);
                        // A copy is needed because direct is reassigned in the switch, and the
                        // anonymous observer can only capture an effectively final local.
                        String finalDirect = direct;
                        // The tunnel id and the map key are read from holder.position when each
                        // callback runs, not when the dialog opened. If the holder is rebound to
                        // another row first, the logs and the map follow the new position.
                        AppService.getInstance().changeTunnelDirect(mData.get(holder.position).tunnel_id, direct)
                                .doOnSubscribe(new Consumer<Disposable>() {
                                    @Override
                                    public void accept(Disposable disposable) throws Exception {
                                        showLoading();
                                    }
                                })
                                .subscribe(new Observer<LslResponse>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // The subscription is handed to addDisposable rather than
                                        // held here, so the request's lifetime follows the
                                        // activity's disposables.
                                        addDisposable(d);
                                    }

                                    @Override
                                    public void onNext(LslResponse lslResponse) {
                                        Log.e("HomeActivity", "response:" + lslResponse.toString());
                                        SyslogUtil.logI("设置闸机状态成功！闸机ID：" + mData.get(holder.position).tunnel_id + ",dir:" + finalDirect);
                                        Log.e("HomeActivity", "onNext: 设置闸机状态成功！闸机ID：" + mData.get(holder.position).tunnel_id + ",dir:" + finalDirect);
                                        // The map is written only after the server accepts the
                                        // change. Cancel, close and a failed request all read this
                                        // value back, so it must always hold the last status the
                                        // gate really has.
                                        map.put(holder.position, progress);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        SyslogUtil.logE("设置闸机状态失败！" + e.getMessage());
                                        Log.e("HomeActivity", "onNext: 设置闸机状态失败！" + e.getMessage());
                                        ToastUtil.show("设置闸机状态失败！" + e.getMessage());
                                        // On failure both the seek bar and the labels go back to
                                        // the last confirmed status. Setting only the progress
                                        // would leave the labels showing the rejected status.
                                        sbBubbleSeekbar.setProgress(map.get(holder.position));
                                        setStatusNew(map.get(holder.position), sbBubbleSeekbar, mTvStatus0, mTvStatus1, mTvStatus2, mTvStatus3, mTvStatus4, mTvStatus5, tvGateName, holder, false);
                                        dismissLoading();
                                    }

                                    @Override
                                    public void onComplete() {
                                        dismissLoading();
                                    }
                                });
                    }
                });
                llCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Cancelling undoes the slider move the same way a failed request does,
                        // using the last confirmed status. Nothing is sent to the server.
                        sbBubbleSeekbar.setProgress(map.get(holder.position));
                        setStatusNew(map.get(holder.position), sbBubbleSeekbar, mTvStatus0, mTvStatus1, mTvStatus2, mTvStatus3, mTvStatus4, mTvStatus5, tvGateName, holder, false);
                    }
                });
                llClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the dialog is treated exactly like cancelling.
                        dialog.dismiss();
                        sbBubbleSeekbar.setProgress(map.get(holder.position));
                        setStatusNew(map.get(holder.position), sbBubbleSeekbar, mTvStatus0, mTvStatus1, mTvStatus2, mTvStatus3, mTvStatus4, mTvStatus5, tvGateName, holder, false);
                    }
                });
            }
        }

    }


    /**
     * Fires on the Timer's own thread. It only posts message 4105, so handleInvsIdCard runs on the
     * handler's thread instead.
     */
    private class InvsIdCardTimerTask extends TimerTask {

        @Override
        public void run() {
            // Until mInvsHandler is assigned, each tick does nothing.
            if (mInvsHandler != null) {
                // This code must match the case in InvsIdCardHandler, or the tick is silently
                // dropped.
                mInvsHandler.sendEmptyMessage(4105);
            }
        }
    }

    /**
     * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * created it. Only 4105 is handled; other codes are ignored.
     */
    private class InvsIdCardHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4105:
                    handleInvsIdCard();
                    break;
            }
        }

    }

    /**
     * Retries initBaiduMSC on every tick until isInitSuccess becomes true, after which each tick
     * returns at once.
     */
    private class BaiduMSCTimerTask extends TimerTask {

        @Override
        public void run() {
            // The timer keeps firing after success; this check is what turns later ticks into
            // no-ops.
            if (isInitSuccess) {
                return;
            }
            initBaiduMSC();
        }
    }

    int i = 0;
}
