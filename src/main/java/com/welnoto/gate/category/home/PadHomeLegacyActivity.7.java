package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welnoto.gate.App;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.base.PadBaseTopActivity;
import com.welnoto.gate.model.VisitorModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.util.AttachHelper;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.padalarm.PadAlarmView;
import com.welnoto.gate.view.wheel.NumericWheelAdapter;
import com.welnoto.gate.view.wheel.WheelView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.Calendar;
import java.util.Locale;

public class PadHomeLegacyActivity extends PadBaseTopActivity implements HomeContract.View, PadAlarmView.AlarmViewMoreListener, PadMoreRecordAdapter.PadMoreRecordAdapterListener {
    private boolean hasPermit = false;

    TextView tvTimeStart, tvTimeEnd;
    String visitorStartTime, visitorEndTime;
    private byte[] name = new byte[32];

    // 是否在验证时点击了同意按钮
    boolean isFromPass = false;
    // ---------------------------------------访客选择时间弹框----------------------------------------

    WheelView hour;
    WheelView mins;
    /**
     * Opens a wheel picker for the visitor start or end time and, on OK, stores the pick as a full
     * timestamp. The end picker opens one hour after the current hour, and the start picker at the
     * current hour. Both pickers open at the current minute.
     */
    private void showSelectTimeDialog(boolean isStart) {
        SyslogUtil.logI("访客管理 => 显示选择时间对话框，当前选择为:" + (isStart ? "开始" : "结束"));
        Calendar cal = Calendar.getInstance();
        int hourNum = cal.get(Calendar.HOUR_OF_DAY);
        int minsNum = cal.get(Calendar.MINUTE);
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        // The dialog is shown before its window is sized, and the window may be null. If it is,
        // the method returns and no layout or listeners are attached.
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = 250;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        View dialog_view = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_select_time, null, false);
        window.setContentView(dialog_view);
        // hour and mins are fields, so each new dialog overwrites them. The OK handler reads these
        // fields, not locals from this call.
        hour = dialog_view.findViewById(R.id.wheel_hour);
        initHour();
        mins = dialog_view.findViewById(R.id.wheel_min);
        initMins();
        if (!isStart) {
            // The end time defaults to one hour after now. For example, at 14:xx the hour wheel
            // opens on 15.
            hour.setCurrentItem(hourNum + 1);
        } else {
            hour.setCurrentItem(hourNum);
        }
        mins.setCurrentItem(minsNum);
        hour.setVisibleItems(7);
        mins.setVisibleItems(7);
        dialog_view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStart) {
                    // Both adapters start at 0, so a wheel index equals the hour or minute value.
                    // Index 9 and index 5 give "09:05".
                    visitorStartTime = String.format(Locale.getDefault(), "%02d:%02d", hour.getCurrentItem(), mins.getCurrentItem());
                    tvTimeStart.setText(visitorStartTime);
                    // The label keeps only HH:mm, while the field gets today's date and zero
                    // seconds. For example, "2024-03-01 " plus "09:05" plus ":00" gives
                    // "2024-03-01 09:05:00". The date is taken when OK is tapped, not when the
                    // dialog was opened.
                    visitorStartTime = TimeUtil.getNowTime("yyyy-MM-dd ") + visitorStartTime + ":00";
                    SyslogUtil.logI("访客管理 => 用户选择的开始时间是：" + visitorStartTime);
                } else {
                    visitorEndTime = String.format(Locale.getDefault(), "%02d:%02d", hour.getCurrentItem(), mins.getCurrentItem());
                    tvTimeEnd.setText(visitorEndTime);
                    visitorEndTime = TimeUtil.getNowTime("yyyy-MM-dd ") + visitorEndTime + ":00";
                    SyslogUtil.logI("访客管理 => 用户选择的结束时间是：" + visitorEndTime);
                }
                dialog.dismiss();
            }
        });
        dialog_view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyslogUtil.logI("访客管理 => 用户取消了选择时间对话框！");
                dialog.dismiss();
            }
        });
    }

    private void initHour() {
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
        numericWheelAdapter.setLabel(" 时");
        hour.setViewAdapter(numericWheelAdapter);
        hour.setCyclic(true);
    }

    private void initMins() {
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        numericWheelAdapter.setLabel(" 分");
        mins.setViewAdapter(numericWheelAdapter);
        mins.setCyclic(true);
    }

    // ---------------------------------------访客验证状态弹框----------------------------------------
    private void showVisitorStatusDialog(final String macID) {
        SyslogUtil.logI("访客管理 => 显示验证状态对话框！");
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = 600;
        lp.height = 720;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        View dialog_view = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_status, null, false);
        window.setContentView(dialog_view);

        ImageView ivAvatar = dialog_view.findViewById(R.id.iv_avatar);
        TextView tvName = dialog_view.findViewById(R.id.tv_name);
        TextView tvAction = dialog_view.findViewById(R.id.tv_action);
        TextView tvStatus = dialog_view.findViewById(R.id.tv_status);
        TextView tvStatusTip = dialog_view.findViewById(R.id.tv_status_tip);
        TextView tvTime = dialog_view.findViewById(R.id.tv_time);
        TextView tvPersonNum = dialog_view.findViewById(R.id.tv_person_num);
        TextView tvInterviewee = dialog_view.findViewById(R.id.tv_interviewee);
        TextView editContent = dialog_view.findViewById(R.id.edit_content);
        TextView btnPass = dialog_view.findViewById(R.id.btn_pass);
        TextView btnRefuse = dialog_view.findViewById(R.id.btn_refuse);
        // The buttons are only filled once this request replies. Until then the dialog shows the
        // layout's default content.
        AppService.getInstance().getVisitorData(-1L, macID).subscribe(new Observer<LslResponse<VisitorModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(LslResponse<VisitorModel> visitorModelResponse) {
                // A non-zero code returns without any toast or log, so the dialog stays open with
                // default content.
                if (visitorModelResponse.code != 0) {
                    return;
                }
                VisitorModel body = visitorModelResponse.data;
                if (body != null) {
                    Log.e("PadHomeLegacyActivity", "onNext: " + AttachHelper.getMlogoUrl(body.avatar));
                    // Glide is bound to the application context, so the image load is not tied to
                    // this activity's lifecycle.
                    Glide.with(App.getInstance()).load(AttachHelper.getMlogoUrl(body.avatar)).apply(new RequestOptions().centerCrop()).into(ivAvatar);
                    tvName.setText(body.name);
                    // -2 is refused, 1 is waiting to enter, 3 is allowed out and 4 is visited. 2
                    // depends on isFromPass. Any other value leaves the layout's default texts and
                    // buttons.
                    switch (body.status) {
                        case -2:
                            // 拒绝
                            tvAction.setText(getResources().getString(R.string.visitor_action_in));
                            tvStatus.setText(getResources().getString(R.string.visitor_status_refuse));
                            tvStatus.setTextColor(getResources().getColor(R.color.visitor_record_status_refuse));
                            tvStatusTip.setVisibility(View.GONE);
                            btnPass.setVisibility(View.GONE);
                            btnRefuse.setVisibility(View.GONE);
                            showVisitorVoice(getResources().getString(R.string.visitor_voice_refuse));
                            break;
                        case 1:
                            // 待审批
                            tvAction.setText(getResources().getString(R.string.visitor_action_in));
                            tvStatus.setText(getResources().getString(R.string.visitor_status_need));
                            tvStatus.setTextColor(getResources().getColor(R.color.visitor_record_status_need));
                            tvStatusTip.setVisibility(View.GONE);
                            // Pass and refuse both show only for a pending entry with permission.
                            // The pass handler relies on this: a visible refuse button means the
                            // visitor was pending entry.
                            if (hasPermit) {
                                btnPass.setVisibility(View.VISIBLE);
                                btnRefuse.setVisibility(View.VISIBLE);
                            }
                            showVisitorVoice(App.getInstance().getResources().getString(R.string.visitor_voice_need_in));
                            break;
                        case 2:
                            // Set only by a successful pass made while refuse was visible. It is
                            // consumed here, so the entry message plays once. Later openings show
                            // status 2 as waiting to exit.
                            if (isFromPass) {
                                isFromPass = false;
                                tvAction.setText(getResources().getString(R.string.visitor_action_in));
                                tvStatus.setText(getResources().getString(R.string.visitor_status_allow));
                                tvStatus.setTextColor(getResources().getColor(R.color.visitor_record_status_visited));
                                tvStatusTip.setVisibility(View.GONE);
                                btnPass.setVisibility(View.GONE);
                                btnRefuse.setVisibility(View.GONE);
                                showVisitorVoice("访客" + body.name + "请进校门");
                            } else {
                                tvAction.setText(getResources().getString(R.string.visitor_action_out));
                                tvStatus.setText(getResources().getString(R.string.visitor_status_need));
                                tvStatus.setTextColor(getResources().getColor(R.color.visitor_record_status_need));
                                tvStatusTip.setVisibility(View.VISIBLE);
                                // When waiting to exit, only pass can be offered. Refuse stays
                                // hidden.
                                if (hasPermit) {
                                    btnPass.setVisibility(View.VISIBLE);
                                }
                                btnRefuse.setVisibility(View.GONE);
                                showVisitorVoice(getResources().getString(R.string.visitor_voice_need_out));
                            }
                            break;
                        case 3:
                            // 允许出校
                            tvAction.setText(getResources().getString(R.string.visitor_action_out));
                            tvStatus.setText(getResources().getString(R.string.visitor_status_allow));
                            tvStatus.setTextColor(getResources().getColor(R.color.visitor_record_status_visited));
                            tvStatusTip.setVisibility(View.GONE);
                            btnPass.setVisibility(View.GONE);
                            btnRefuse.setVisibility(View.GONE);
                            showVisitorVoice("访客" + body.name + "请出校门");
                            break;
                        case 4:
                            // 已到访
                            tvAction.setText(getResources().getString(R.string.visitor_action_out));
                            tvStatus.setText(getResources().getString(R.string.visitor_status_visited));
                            tvStatus.setTextColor(getResources().getColor(R.color.visitor_record_status_visited));
                            tvStatusTip.setVisibility(View.GONE);
                            btnPass.setVisibility(View.GONE);
                            btnRefuse.setVisibility(View.GONE);
                            // Visited plays no voice prompt.
                            break;
                        default:
                            break;
                    }
                    tvTime.setText(body.start);
                    tvPersonNum.setText(String.format(Locale.getDefault(), "%d", body.amount));
                    tvInterviewee.setText(body.tName);
                    editContent.setText(body.desc);
                } else {
                    ToastUtil.show("获取访客信息为空!");
                    SyslogUtil.logE("访客管理 => 获取访客信息为空!");
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show("获取访客信息失败!" + e.getMessage());
                SyslogUtil.logE("访客管理 => 获取访客信息失败：" + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });

        // This runs right after subscribing, whether the reply has arrived yet or not. onNext
        // shows buttons only when hasPermit is set, so without permission both end hidden either
        // way.
        if (!hasPermit) {
            btnPass.setVisibility(View.GONE);
            btnRefuse.setVisibility(View.GONE);
        }
        // 关闭
        dialog_view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyslogUtil.logI("访客管理 => 用户关闭了访客验证状态对话框！");
                dialog.dismiss();
            }
        });
        // Captures the refuse button's visibility at the moment pass is tapped. That tells a
        // pending entry apart from a pending exit.
        final TextView refuseRef = btnRefuse;
        // 放行
        dialog_view.findViewById(R.id.btn_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPermit) {
                    ToastUtil.show("当前学校没有操作权限！如需开通，请联系相关人员！");
                    return;
                }
                SyslogUtil.logI("访客管理 => 用户点击了通过！即将调用打开闸机！");
                AppService.getInstance().allowVisitorDone(-1L, macID).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Loading shows when the request is subscribed. Both onNext and onError
                        // dismiss it, but onComplete does not.
                        showLoading();
                    }
                }).subscribe(new Observer<LslResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LslResponse lslResponse) {
                        dismissLoading();
                        if (lslResponse.code == 0) {
                            if (refuseRef.getVisibility() == View.VISIBLE) {
                                // This must be set before the dialog is reopened below, so the
                                // refreshed status 2 reads as "please enter" and not as waiting to
                                // exit.
                                isFromPass = true;
                            }
                            SyslogUtil.logI("访客管理 => 保安申请通过成功 => 准备打开闸机");
                            Log.e("PadHomeLegacyActivity", "访客管理 => 保安申请通过成功 => 准备打开闸机");

                            // Closes this dialog before opening a new one, so only one status
                            // dialog stays on screen after a refresh.
                            dialog.dismiss();
                            showVisitorStatusDialog(macID);

                        } else {
                            SyslogUtil.logE("访客管理 => 保安申请通过失败！" + lslResponse.msg);
                            Log.e("PadHomeLegacyActivity", "访客管理 => 保安申请通过失败！" + lslResponse.msg);
                            ToastUtil.show("保安申请通过失败！" + lslResponse.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        SyslogUtil.logE("访客管理 => 保安申请通过失败！" + e.getMessage());
                        Log.e("PadHomeLegacyActivity", "访客管理 => 保安申请通过失败！" + e.getMessage());
                        ToastUtil.show("保安申请通过失败！");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        });
        // 拒绝
        dialog_view.findViewById(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPermit) {
                    ToastUtil.show("当前学校没有操作权限！如需开通，请联系相关人员！");
                    return;
                }
                SyslogUtil.logI("访客管理 => 用户点击了拒绝！不允许放行！");
                AppService.getInstance().refuseVisitorApply(-1L, macID).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                }).subscribe(new Observer<LslResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LslResponse lslResponse) {
                        dismissLoading();
                        if (lslResponse.code == 0) {
                            SyslogUtil.logI("访客管理 => 保安申请拒绝成功 => 准备打开闸机");
                            Log.e("PadHomeLegacyActivity", "访客管理 => 保安申请拒绝成功 => 准备打开闸机");

                            // Unlike pass, refuse does not touch isFromPass. The reopened dialog
                            // shows whatever status the server now returns.
                            ToastUtil.show("成功设置状态！");
                            dialog.dismiss();
                            showVisitorStatusDialog(macID);
                        } else {
                            SyslogUtil.logE("访客管理 => 保安设置拒绝失败：" + lslResponse.msg);
                            ToastUtil.show("设置状态失败：" + lslResponse.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        SyslogUtil.logE("访客管理 => 保安申请拒绝失败！" + e.getMessage());
                        Log.e("PadHomeLegacyActivity", "访客管理 => 保安申请拒绝失败！" + e.getMessage());
                        ToastUtil.show("保安申请拒绝失败！");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        });
    }
}
