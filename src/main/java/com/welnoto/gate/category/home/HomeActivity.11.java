package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.baidu.tts.client.SpeechSynthesizer;
import com.bumptech.glide.Glide;
import com.welnoto.gate.App;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.model.CameraModel;
import com.welnoto.gate.model.LossCardModel;
import com.welnoto.gate.model.VisitorModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.util.AttachHelper;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.ListEmptyView;
import com.welnoto.gate.view.WrapContentLinearLayoutManager;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraDialog;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen of the gate. It implements the listeners of its embedded views and the serial port,
 * and opens the visitor, lost card and camera dialogs.
 */
public class HomeActivity extends BaseTopActivity implements HomeContract.View, CameraView.ReloadCameraListListener, AlarmView.AlarmViewMoreListener, AttendView.AttendViewListener, MoreRecordAdapter.MoreRecordAdapterListener, CardSettingsView.CardSettingsListener, LeaveAdapter.LeaveDetailListener, SerialPortListener {

    Dialog lossCardDialog;

    SpeechSynthesizer mSpeechSynthesizer;

    /**
     * Starts false, so the approve and refuse buttons in the visitor detail dialog stay hidden
     * until this is set.
     */
    private boolean hasPermit = false;

    private byte[] name = new byte[32];

    boolean isVisitor = false;

    private List<LossCardModel> mLossCardModels = new ArrayList<>();

    /**
     * isVisitor is set only when a synthesizer exists, and before speak() is called, so it is
     * already true when speech starts.
     */
    private void showVisitorVoice(String content) {
        if (mSpeechSynthesizer != null) {
            isVisitor = true;
            mSpeechSynthesizer.speak(content);
        }
    }

    /**
     * Shows a visitor application by id. The layout appears at once, its fields are filled when
     * the detail request answers, and pass/refuse send their own requests for the same applyId.
     */
    private void showVisitorDetailDialog(long applyId) {

        SyslogUtil.logI("访客管理 => 显示访客管理详情对话框！");
        Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        // Size, gravity and content are set after show(). If the window is null, the dialog stays
        // shown without them.
        dialog.show();

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) getResources().getDimension(R.dimen.x1000_for_classbadge);
        layoutParams.height = (int) getResources().getDimension(R.dimen.x720_for_classbadge);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);

        View container = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_record_detail, null, false);
        window.setContentView(container);

        ImageView ivAvatar = container.findViewById(R.id.iv_avatar);
        TextView tvName = container.findViewById(R.id.tv_name);
        TextView tvIdNum = container.findViewById(R.id.tv_id_num);
        TextView tvPhone = container.findViewById(R.id.tv_phone);
        TextView tvPersonNum = container.findViewById(R.id.tv_person_num);
        TextView tvInterviewee = container.findViewById(R.id.tv_interviewee);
        TextView tvIntervieweePhone = container.findViewById(R.id.tv_interviewee_phone);
        TextView tvStartTime = container.findViewById(R.id.tv_start_time);
        TextView tvEndTime = container.findViewById(R.id.tv_end_time);
        TextView tvCheckTimeIn = container.findViewById(R.id.check_time_in);
        TextView tvCheckTimeOut = container.findViewById(R.id.check_time_out);
        TextView tvStatus = container.findViewById(R.id.tv_status);
        TextView tvContent = container.findViewById(R.id.edit_content);
        TextView btnPass = container.findViewById(R.id.btn_pass);
        TextView btnRefuse = container.findViewById(R.id.btn_refuse);

        AppService.getInstance().getVisitorData(applyId, null)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .subscribe(new Observer<LslResponse<VisitorModel>>() {
                    // Registered through addDisposable, so the request can be disposed along with
                    // the other subscriptions the base activity collects.
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LslResponse<VisitorModel> visitorModelLslResponse) {
                        dismissLoading();
                        // A non-zero code or null data leaves the dialog open with its layout
                        // placeholders. Loading is still dismissed above, so the spinner never
                        // outlives the response.
                        if (visitorModelLslResponse.code == 0) {
                            VisitorModel model = visitorModelLslResponse.data;
                            if (model != null) {
                                SyslogUtil.logI("访客管理 => 获取访客详情成功！" + model.toString());
                                Log.e("HomeActivity", "onNext: " + AttachHelper.getMlogoUrl(model.avatar));
                                Glide.with(App.getInstance()).load(AttachHelper.getMlogoUrl(model.avatar)).into(
                                        ivAvatar);
                                tvName.setText(model.name);
                                tvIdNum.setText("身份证号：" + model.idNumber);
                                tvPhone.setText("手机号：" + model.mobile);
                                tvPersonNum.setText("访问人数：" + model.amount);
                                tvInterviewee.setText("受访人：" + model.tName);
                                tvIntervieweePhone.setText("受访人电话：" + model.tMobile);
                                tvStartTime.setText("预约开始时间：" + model.start);
                                tvEndTime.setText("预约结束时间：" + model.stop);
                                tvCheckTimeIn.setText("入校登记时间：" + model.enterTime);
                                tvCheckTimeOut.setText("出校登记时间：" + model.leaveTime);

                                // Button state by status: -2 and 4 hide both buttons. 1 keeps
                                // both. 2 and 3 keep only the pass button, relabelled. Any other
                                // status leaves the text, colour and buttons as the layout set
                                // them.
                                switch (model.status) {
                                    case -2:
                                        tvStatus.setText(getResources().getString(R.string.visitor_status_refuse));
                                        tvStatus.setTextColor(
                                                getResources().getColor(R.color.visitor_record_status_refuse));
                                        btnPass.setVisibility(View.GONE);
                                        btnRefuse.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        tvStatus.setText(getResources().getString(R.string.visitor_status_need));
                                        tvStatus.setTextColor(
                                                getResources().getColor(R.color.visitor_record_status_need));
                                        break;
                                    case 2:
                                        tvStatus.setText(getResources().getString(R.string.visitor_status_ing));
                                        tvStatus.setTextColor(
                                                getResources().getColor(R.color.visitor_record_status_need));
                                        btnRefuse.setVisibility(View.GONE);
                                        btnPass.setText("审批出校");
                                        break;
                                    case 3:
                                        tvStatus.setText(getResources().getString(R.string.visitor_status_wait));
                                        tvStatus.setTextColor(
                                                getResources().getColor(R.color.visitor_record_status_visited));
                                        btnRefuse.setVisibility(View.GONE);
                                        btnPass.setText("已访问");
                                        break;
                                    case 4:
                                        tvStatus.setText(getResources().getString(R.string.visitor_status_visited));
                                        tvStatus.setTextColor(
                                                getResources().getColor(R.color.visitor_record_status_visited));
                                        btnPass.setVisibility(View.GONE);
                                        btnRefuse.setVisibility(View.GONE);
                                        break;
                                }

                                tvContent.setText(model.desc);
                            }
                        }

                    }

                    // A failure to load closes the dialog, so approve or refuse cannot be pressed
                    // for a record that was never shown.
                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        dialog.dismiss();
                        SyslogUtil.logE("访客管理 => 获取访客详情失败！" + e.getMessage());
                        ToastUtil.show("获取访客详情失败！" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });


        container.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyslogUtil.logI("访客管理 => 用户关闭了详情页对话框！");
                dialog.dismiss();
            }
        });


        // This check runs synchronously, before any response arrives. The status switch in onNext
        // only hides buttons or changes their text and never makes one visible, so without
        // permission both buttons stay hidden whatever status comes back.
        if (!hasPermit) {
            btnPass.setVisibility(View.GONE);
            btnRefuse.setVisibility(View.GONE);
        }
        // 通过
        btnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SyslogUtil.logI("访客管理 => 详情页（等待审批） => 点击通过！调用申请接口!");
                // Each click sends a new request for the same applyId. On success the dialog
                // closes. On failure it stays open, so the guard can retry.
                AppService.getInstance().allowVisitorDone(applyId, null)
                        .doOnSubscribe(new Consumer<Disposable>() {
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
                        SyslogUtil.logI("访客管理 => 保安申请通过成功 => 准备打开闸机");
                        Log.e("HomeActivity", "访客管理 => 保安申请通过成功 => 准备打开闸机");
                        dialog.dismiss();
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

        // 拒绝
        btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyslogUtil.logI("访客管理 => 详情页点击拒绝！");
                // On success the dialog stays open; only the exit button closes it.
                AppService.getInstance().refuseVisitorApply(applyId, null)
                        .doOnSubscribe(new Consumer<Disposable>() {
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
                        SyslogUtil.logI("访客管理 => 保安申请通过成功 => 准备打开闸机");
                        Log.e("HomeActivity", "访客管理 => 保安申请通过成功 => 准备打开闸机");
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


    /**
     * The dialog is kept in a field so the close button can reach it. Each call replaces the field
     * with the newest dialog.
     */
    private void showLossCardDialog(LossCardModel model) {
        SyslogUtil.logI("卡片挂失 => 显示卡片挂失预警对话框！");
        lossCardDialog = new Dialog(this, R.style.DialogNoBg);
        lossCardDialog.show();

        Window window = lossCardDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) getResources().getDimension(R.dimen.x320_for_classbadge);
        layoutParams.height = (int) getResources().getDimension(R.dimen.x430_for_classbadge);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);


        View container = LayoutInflater.from(this).inflate(R.layout.loss_card_dialog, null, false);
        window.setContentView(container);
        TextView tvCardNumber = container.findViewById(R.id.tv_card_number);
        TextView tvTime = container.findViewById(R.id.tv_time);

        tvCardNumber.setText(String.format("卡号：%s", model.cardNumber));
        tvTime.setText(String.format("挂失时间：%s", model.date));
        container.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lossCardDialog.dismiss();
            }
        });

    }

    // 卡片挂失记录对话框
    private void showLossCardRecordDialog() {
        SyslogUtil.logI("卡片挂失 => 显示卡片挂失记录对话框！");
        Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) getResources().getDimension(R.dimen.x500_for_classbadge);
        layoutParams.height = (int) getResources().getDimension(R.dimen.x600_for_classbadge);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);


        View container = LayoutInflater.from(this).inflate(R.layout.loss_card_record_dialog, null, false);
        window.setContentView(container);
        RecyclerView recyclerView = container.findViewById(R.id.recyclerView);
        ListEmptyView emptyView = container.findViewById(R.id.emptyView);

        // An empty list shows only the empty view. A non-empty list leaves both views as the
        // layout declares them.
        if (mLossCardModels.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }


        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        LossCardRecordAdapter adapter = new LossCardRecordAdapter(this);
        recyclerView.setAdapter(adapter);

        // The adapter receives mLossCardModels as it stands when the dialog opens. Later changes
        // to the field are not pushed to an open dialog by this method.
        adapter.setData(mLossCardModels);

        container.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 卡片挂失记录适配器
    private static class LossCardRecordAdapter extends CommonRecyclerAdapter<LossCardModel> {

        /**
         * Starts with null data; rows come from the setData call in showLossCardRecordDialog.
         */
        LossCardRecordAdapter(Context context) {
            super(context, null, R.layout.loss_card_item);
        }

        @Override
        public void convert(CommonRecyclerHolder holder, LossCardModel model) {
            // A null entry binds nothing, so its row keeps whatever text the holder already had.
            if (model != null) {
                holder.setTextViewText(R.id.tv_time, model.date);
                holder.setTextViewText(R.id.tv_card_number, model.cardNumber);
            }
        }
    }

    /**
     * 摄像头对话框
     *
     * @param list 摄像头列表
     */
    private void showCameraDialog(List<CameraModel> list) {
        SyslogUtil.logI("摄像头 => 显示摄像头对话框！");
        CameraDialog cameraDialog = new CameraDialog(this, list);
        if (cameraDialog.isShowing()) {
            cameraDialog.dismiss();
            cameraDialog = new CameraDialog(this, list);
        }
        cameraDialog.show();

    }
}
