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
import com.welnoto.gate.App;
import com.welnoto.gate.AppService;
import com.welnoto.gate.GlideApp;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.model.VisitorModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;
import com.welnoto.gate.view.wheel.NumericWheelAdapter;
import com.welnoto.gate.view.wheel.WheelView;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.Calendar;
import java.util.Locale;

/**
 * Home screen of the gate app. It also builds the visitor dialogs: time selection, and status
 * check with pass and refuse.
 */
public class HomeActivity extends BaseTopActivity implements HomeContract.View, CameraView.ReloadCameraListListener,
        AlarmView.AlarmViewMoreListener, AttendView.AttendViewListener, MoreRecordAdapter.MoreRecordAdapterListener,
        CardSettingsView.CardSettingsListener, LeaveAdapter.LeaveDetailListener, SerialPortListener {
    TextView tvTimeStart;
    TextView tvTimeEnd;
    WheelView hour;
    WheelView mins;
    String visitorStartTime;
    String visitorEndTime;

    private boolean hasPermit = false;

    private byte[] name = new byte[32];

    boolean isFromPass = false;

    /**
     * Opens a wheel dialog for hour and minute. Confirming stores the choice in visitorStartTime
     * or visitorEndTime as today's date plus the time. Cancelling leaves both fields unchanged.
     */
    private void showSelectTimeDialog(final boolean isStart) {
        SyslogUtil.logI("访客管理 => 显示选择时间对话框，当前选择为:" + (isStart ? "开始" : "结束"));
        Calendar calendar = Calendar.getInstance();
        int maxHour = calendar.get(Calendar.HOUR_OF_DAY);
        int maxMins = calendar.get(Calendar.MINUTE);

        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.x250_for_classbadge);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.visitor_dialog_select_time, null, false);
        window.setContentView(view);
        // The hour and mins fields must be assigned before initHour and initMins, which set
        // adapters on those fields.
        hour = view.findViewById(R.id.wheel_hour);
        initHour();
        mins = view.findViewById(R.id.wheel_min);
        initMins();
        // The end time defaults to one hour after the current hour and the start time to the
        // current hour. Both adapters start at 0, so an item index is the hour or minute value
        // itself.
        if (!isStart) {
            hour.setCurrentItem(maxHour + 1);
        } else {
            hour.setCurrentItem(maxHour);
        }
        mins.setCurrentItem(maxMins);
        hour.setVisibleItems(7);
        mins.setVisibleItems(7);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStart) {
                    // The wheel indices are zero-padded for display. For example, hour 8 and
                    // minute 5 give "08:05".
                    visitorStartTime = String.format(Locale.getDefault(), "%02d:%02d", hour.getCurrentItem(), mins.getCurrentItem());
                    tvTimeStart.setText(visitorStartTime);
                    // The stored value gets today's date and seconds added. For example, "08:05"
                    // becomes "yyyy-MM-dd 08:05:00" with today's date filled in, while the label
                    // keeps "08:05".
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

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyslogUtil.logI("访客管理 => 用户取消了选择时间对话框！");
                dialog.dismiss();
            }
        });
    }

    /**
     * Hours 0 to 23, shown as two digits. setCyclic lets the wheel wrap from 23 back to 0.
     */
    private void initHour() {
        NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
        wheelAdapter.setLabel(" 时");
        hour.setViewAdapter(wheelAdapter);
        hour.setCyclic(true);
    }

    /**
     * Minutes 0 to 59, shown as two digits, wrapping from 59 to 0.
     */
    private void initMins() {
        NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        wheelAdapter.setLabel(" 分");
        mins.setViewAdapter(wheelAdapter);
        mins.setCyclic(true);
    }

    /**
     * Shows the visitor found by ID number and sets the text, color, buttons and voice prompt from
     * the status field. The dialog is shown before the request, and its fields fill in once the
     * response arrives.
     */
    private void showVisitorStatusDialog(final String idNumber) {
        SyslogUtil.logI("访客管理 => 显示验证状态对话框！");
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.x600_for_classbadge);
        params.height = (int) getResources().getDimension(R.dimen.x720_for_classbadge);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.visitor_dialog_status, null, false);
        window.setContentView(view);

        ImageView ivAvatar = view.findViewById(R.id.iv_avatar);
        TextView tvName = view.findViewById(R.id.tv_name);
        final TextView tvAction = view.findViewById(R.id.tv_action);
        final TextView tvStatus = view.findViewById(R.id.tv_status);
        final TextView tvStatusTip = view.findViewById(R.id.tv_status_tip);
        TextView tvTime = view.findViewById(R.id.tv_time);
        TextView tvPersonNum = view.findViewById(R.id.tv_person_num);
        TextView tvInterviewee = view.findViewById(R.id.tv_interviewee);
        TextView editContent = view.findViewById(R.id.edit_content);
        final TextView btnPass = view.findViewById(R.id.btn_pass);
        final TextView btnRefuse = view.findViewById(R.id.btn_refuse);

        AppService.getInstance().getVisitorData(-1L, idNumber)
                .subscribe(new Observer<LslResponse<VisitorModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered with addDisposable like the other requests in this class.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LslResponse<VisitorModel> response) {
                        // A non-zero code returns without a toast or log, so the dialog stays open
                        // with its layout defaults.
                        if (response.code != 0) {
                            return;
                        }
                        VisitorModel data = response.data;
                        if (data != null) {
                            Log.e("HomeActivity", "onNext: " + data.avatar);
                            GlideApp.with(App.getInstance())
                                    .load(data.avatar)
                                    .placeholder(R.mipmap.default_square)
                                    .into(ivAvatar);
                            tvName.setText(data.name);
                            // Status values other than -2, 1, 2, 3 and 4 change no status views or
                            // buttons. The shared fields below are still filled.
                            switch (data.status) {
                                // refused
                                case -2:
                                    tvAction.setText(getResources().getString(R.string.visitor_action_in));
                                    tvStatus.setText(getResources().getString(R.string.visitor_status_refuse));
                                    tvStatus.setTextColor(getResources().getColor(R.color.visitor_record_status_refuse));
                                    tvStatusTip.setVisibility(View.GONE);
                                    btnPass.setVisibility(View.GONE);
                                    btnRefuse.setVisibility(View.GONE);
                                    showVisitorVoice(getResources().getString(R.string.visitor_voice_refuse));
                                    break;
                                // entry allowed
                                case 2:
                                    // Set only by a successful pass from the waiting-for-entry
                                    // state. The flag is cleared here, so the "please enter" text
                                    // and voice appear once, in the reopened dialog. Any later
                                    // status 2 shows the exit prompt instead.
                                    if (isFromPass) {
                                        isFromPass = false;
                                        tvAction.setText(getResources().getString(R.string.visitor_action_in));
                                        tvStatus.setText(getResources().getString(R.string.visitor_status_allow));
                                        tvStatus.setTextColor(getResources().getColor(R.color.visitor_record_status_visited));
                                        tvStatusTip.setVisibility(View.GONE);
                                        btnPass.setVisibility(View.GONE);
                                        btnRefuse.setVisibility(View.GONE);
                                        showVisitorVoice("访客" + data.name + "请进校门");
                                    } else {
                                        tvAction.setText(getResources().getString(R.string.visitor_action_out));
                                        tvStatus.setText(getResources().getString(R.string.visitor_status_need));
                                        tvStatus.setTextColor(getResources().getColor(R.color.visitor_record_status_need));
                                        tvStatusTip.setVisibility(View.VISIBLE);
                                        if (hasPermit) {
                                            btnPass.setVisibility(View.VISIBLE);
                                        }
                                        btnRefuse.setVisibility(View.GONE);
                                        showVisitorVoice(getResources().getString(R.string.visitor_voice_need_out));
                                    }
                                    break;
                                // waiting for entry approval
                                case 1:
                                    tvAction.setText(getResources().getString(R.string.visitor_action_in));
                                    tvStatus.setText(getResources().getString(R.string.visitor_status_need));
                                    tvStatus.setTextColor(getResources().getColor(R.color.visitor_record_status_need));
                                    tvStatusTip.setVisibility(View.GONE);
                                    if (hasPermit) {
                                        btnPass.setVisibility(View.VISIBLE);
                                        btnRefuse.setVisibility(View.VISIBLE);
                                    }
                                    showVisitorVoice(App.getInstance().getResources().getString(R.string.visitor_voice_need_in));
                                    break;
                                // exit allowed
                                case 3:
                                    tvAction.setText(getResources().getString(R.string.visitor_action_out));
                                    tvStatus.setText(getResources().getString(R.string.visitor_status_allow));
                                    tvStatus.setTextColor(getResources().getColor(R.color.visitor_record_status_visited));
                                    tvStatusTip.setVisibility(View.GONE);
                                    btnPass.setVisibility(View.GONE);
                                    btnRefuse.setVisibility(View.GONE);
                                    showVisitorVoice("访客" + data.name + "请出校门");
                                    break;
                                // visited
                                case 4:
                                    tvAction.setText(getResources().getString(R.string.visitor_action_out));
                                    tvStatus.setText(getResources().getString(R.string.visitor_status_visited));
                                    tvStatus.setTextColor(getResources().getColor(R.color.visitor_record_status_visited));
                                    tvStatusTip.setVisibility(View.GONE);
                                    btnPass.setVisibility(View.GONE);
                                    btnRefuse.setVisibility(View.GONE);
                                    break;
                            }
                            tvTime.setText(data.start);
                            // amount is formatted with the default locale, as the time strings
                            // are.
                            tvPersonNum.setText(String.format(Locale.getDefault(), "%d", data.amount));
                            tvInterviewee.setText(data.tName);
                            editContent.setText(data.desc);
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
        // This runs right after subscribing, so it applies whatever the response later does.
        // onNext only turns the buttons visible when hasPermit is set, so without the permit both
        // stay hidden.
        if (!hasPermit) {
            btnPass.setVisibility(View.GONE);
            btnRefuse.setVisibility(View.GONE);
        }

        // Read in the pass callback to tell an entry approval from an exit approval by what the
        // dialog showed.
        final TextView finalRefuseBtn = btnRefuse;

        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyslogUtil.logI("访客管理 => 用户关闭了访客验证状态对话框！");
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pass and refuse handlers check the permit again, so a tap without permission
                // never reaches the server.
                if (!hasPermit) {
                    ToastUtil.show("当前学校没有操作权限！如需开通，请联系相关人员！");
                    return;
                }

                SyslogUtil.logI("访客管理 => 用户点击了通过！即将调用打开闸机！");
                // showLoading runs in doOnSubscribe, before the request goes out. onNext and
                // onError both call dismissLoading, and onComplete does nothing.
                AppService.getInstance().allowVisitorDone(-1L, idNumber)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showLoading();
                            }
                        })
                        .subscribe(new Observer<LslResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(LslResponse lslResponse) {
                                dismissLoading();
                                if (lslResponse.code == 0) {
                                    // Visibility is read at response time, after onNext for the
                                    // status request has set the buttons.
                                    if (finalRefuseBtn.getVisibility() == View.VISIBLE) {
                                        // Only case 1 with the permit shows the refuse button, so
                                        // this marks an entry approval. After an exit approval
                                        // from case 2 the button is hidden and the flag stays
                                        // false.
                                        isFromPass = true;
                                    }
                                    SyslogUtil.logI("访客管理 => 保安申请通过成功 => 准备打开闸机");
                                    Log.e("HomeActivity", "访客管理 => 保安申请通过成功 => 准备打开闸机");
                                    // The dialog is closed and rebuilt for the same ID number, so
                                    // it shows the status the server now holds. It is not edited
                                    // in place.
                                    dialog.dismiss();
                                    showVisitorStatusDialog(idNumber);
                                } else {
                                    SyslogUtil.logE("访客管理 => 保安申请通过失败！" + lslResponse.msg);
                                    Log.e("HomeActivity", "访客管理 => 保安申请通过失败！" + lslResponse.msg);
                                    ToastUtil.show("保安申请通过失败！" + lslResponse.msg);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissLoading();
                                SyslogUtil.logE("访客管理 => 保安申请通过失败！" + e.getMessage());
                                Log.e("HomeActivity", "访客管理 => 保安申请通过失败！" + e.getMessage());
                                ToastUtil.show("保安申请通过失败！");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
        view.findViewById(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPermit) {
                    ToastUtil.show("当前学校没有操作权限！如需开通，请联系相关人员！");
                    return;
                }

                SyslogUtil.logI("访客管理 => 用户点击了拒绝！不允许放行！");
                AppService.getInstance().refuseVisitorApply(-1L, idNumber)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showLoading();
                            }
                        })
                        .subscribe(new Observer<LslResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(LslResponse lslResponse) {
                                dismissLoading();
                                if (lslResponse.code == 0) {
                                    SyslogUtil.logI("访客管理 => 保安申请拒绝成功 => 准备打开闸机");
                                    Log.e("HomeActivity", "访客管理 => 保安申请拒绝成功 => 准备打开闸机");
                                    ToastUtil.show("成功设置状态！");
                                    dialog.dismiss();
                                    // After a refusal the reopened dialog should land in case -2,
                                    // which hides both buttons.
                                    showVisitorStatusDialog(idNumber);
                                } else {
                                    SyslogUtil.logE("访客管理 => 保安设置拒绝失败：" + lslResponse.msg);
                                    ToastUtil.show("设置状态失败：" + lslResponse.msg);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissLoading();
                                SyslogUtil.logE("访客管理 => 保安申请拒绝失败！" + e.getMessage());
                                Log.e("HomeActivity", "访客管理 => 保安申请拒绝失败！" + e.getMessage());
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
