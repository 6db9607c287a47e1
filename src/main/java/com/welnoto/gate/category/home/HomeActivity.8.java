package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.request.RequestOptions;
import com.welnoto.gate.App;
import com.welnoto.gate.AppService;
import com.welnoto.gate.GlideApp;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.model.LeaveInfo;
import com.welnoto.gate.model.VisitorRecordModel;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.WrapContentLinearLayoutManager;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class HomeActivity extends BaseTopActivity implements HomeContract.View, CameraView.ReloadCameraListListener, AlarmView.AlarmViewMoreListener, AttendView.AttendViewListener, MoreRecordAdapter.MoreRecordAdapterListener, CardSettingsView.CardSettingsListener, LeaveAdapter.LeaveDetailListener, SerialPortListener {

    private byte[] name = new byte[32];
    Dialog leaveDialog = null;//请假弹窗
    Dialog leaveDetailDialog = null;//请假详情弹窗

    /**
     * Any list dialog still on screen is dismissed first, so only one is shown at a time.
     */
    private void showLeaveDialog(long leaveInfoId, LeaveInfo.LeaveModel recvLeaveInfo) {
        if (leaveDialog != null && leaveDialog.isShowing()) {
            leaveDialog.dismiss();
            leaveDialog = null;
        }
        // Returns without a dialog when the id is 0 or when a model is passed in, so this list
        // dialog opens only for a nonzero id with a null model.
        if (leaveInfoId == 0 || recvLeaveInfo != null) return;
        SyslogUtil.logI("显示「请假列表」对话框！");
        leaveDialog = new Dialog(this, R.style.DialogNoBg);
        leaveDialog.setCanceledOnTouchOutside(true);
        // Sizing comes after show(); if getWindow() is null the dialog stays shown but empty.
        leaveDialog.show();
        Window window = leaveDialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.x630_for_classbadge);
        params.height = (int) getResources().getDimension(R.dimen.x786_for_classbadge);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        View leaveView = LayoutInflater.from(this).inflate(R.layout.dialog_leave, null, false);
        window.setContentView(leaveView);
        RelativeLayout btn_exit = leaveView.findViewById(R.id.btn_exit);
        TextView tv_tips = leaveView.findViewById(R.id.tv_tips);
        RecyclerView recyclerView = leaveView.findViewById(R.id.recyclerView);
        LeaveAdapter leaveAdapter = new LeaveAdapter(this,this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(leaveAdapter);
        AppService.getInstance().leave(leaveInfoId).subscribe(new Observer<LeaveInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LeaveInfo leaveInfo) {
                // Results are applied only while the dialog is still showing; a response after
                // dismissal changes nothing.
                if (leaveDialog.isShowing()) {
                    // A null or empty list leaves the adapter and the title text as they were.
                    if (leaveInfo != null && leaveInfo.list!=null && leaveInfo.list.size()>0) {
                        leaveAdapter.setData(leaveInfo.list);
                        if (leaveInfo.list.get(0) != null) {
                            tv_tips.setText(leaveInfo.list.get(0).name + "的请假情况");
                        }
                    }
                }
            }
            @Override
            public void onError(Throwable e) { }
            @Override
            public void onComplete() { }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leaveDialog != null) {
                    leaveDialog.dismiss();
                }
            }
        });
    }

    private void showLeaveDetailDialog(LeaveInfo.LeaveModel recvLeaveInfo) {
        if (leaveDetailDialog != null && leaveDetailDialog.isShowing()) {
            leaveDetailDialog.dismiss();
            leaveDetailDialog = null;
        }
        SyslogUtil.logI("显示「请假详情」对话框！");
        leaveDetailDialog = new Dialog(this, R.style.DialogNoBg);
        leaveDetailDialog.setCanceledOnTouchOutside(true);
        leaveDetailDialog.show();
        Window window = leaveDetailDialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.x630_for_classbadge);
        params.height = (int) getResources().getDimension(R.dimen.x786_for_classbadge);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        View leaveDetailView = LayoutInflater.from(this).inflate(R.layout.dialog_leave_detail, null, false);
        window.setContentView(leaveDetailView);
        LinearLayout ll_second = leaveDetailView.findViewById(R.id.second);
        ImageView iv_avatar = leaveDetailView.findViewById(R.id.iv_avatar);
        TextView tv_name = leaveDetailView.findViewById(R.id.name);
        TextView tv_role = leaveDetailView.findViewById(R.id.role);
        LinearLayout ll_status = leaveDetailView.findViewById(R.id.ll_status);
        TextView tv_status = leaveDetailView.findViewById(R.id.tv_status);
        TextView tv_type = leaveDetailView.findViewById(R.id.type);
        TextView start_tiem = leaveDetailView.findViewById(R.id.start_tiem);
        TextView stop_tiem = leaveDetailView.findViewById(R.id.stop_tiem);
        TextView len_time_tips = leaveDetailView.findViewById(R.id.len_time_tips);
        TextView len_time = leaveDetailView.findViewById(R.id.len_time);
        TextView apply_msg = leaveDetailView.findViewById(R.id.apply_msg);
        ImageView apply_avatar = leaveDetailView.findViewById(R.id.apply_avatar);
        TextView apply_name = leaveDetailView.findViewById(R.id.apply_name);
        TextView apply_time = leaveDetailView.findViewById(R.id.apply_time);
        ImageView audit_avatar = leaveDetailView.findViewById(R.id.audit_avatar);
        TextView audit_name = leaveDetailView.findViewById(R.id.audit_name);
        TextView audit_status = leaveDetailView.findViewById(R.id.audit_status);
        TextView audit_time = leaveDetailView.findViewById(R.id.audit_time);
        RelativeLayout btn_exit = leaveDetailView.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leaveDetailDialog != null) {
                    leaveDetailDialog.dismiss();
                }
            }
        });
        // The second section is made visible here whatever the layout declares.
        ll_second.setVisibility(View.VISIBLE );
        //头像
        GlideApp.with(App.getAppContext())
                .load(recvLeaveInfo.avatar)
                .circleCrop()
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.default_square)
                        .error(R.mipmap.default_square))
                .into(iv_avatar);
        GlideApp.with(App.getAppContext())
                .load(recvLeaveInfo.applyAvatar)
                .circleCrop()
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.default_square)
                        .error(R.mipmap.default_square))
                .into(apply_avatar);
        GlideApp.with(App.getAppContext())
                .load(recvLeaveInfo.auditAvatar)
                .circleCrop()
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.default_square)
                        .error(R.mipmap.default_square))
                .into(audit_avatar);
        tv_name.setText(recvLeaveInfo.name);
        tv_role.setText(recvLeaveInfo.userType);
        tv_type.setText(recvLeaveInfo.typeTxt);
        start_tiem.setText(TimeUtil.mills2String(recvLeaveInfo.start));
        stop_tiem.setText(TimeUtil.mills2String(recvLeaveInfo.stop));
        // The span is split with seconds arithmetic (60*60*24 per day). For example, a span of
        // 180000 gives day 2 and hour 2, so 50 hours is shown. A span of 172800 gives hour 0, so
        // "2" days is shown. Leftover minutes are dropped. When stop is not after start, both
        // labels keep their layout text.
        if (recvLeaveInfo.stop - recvLeaveInfo.start > 0) {
            long day = (recvLeaveInfo.stop - recvLeaveInfo.start) / 60 / 60 / 24;
            long hour = ((recvLeaveInfo.stop - recvLeaveInfo.start) % (60 * 60 * 24)) / 60 / 60;
            if (hour > 0) {
                len_time_tips.setText("时长(小时):");
                len_time.setText("" + (day * 24 + hour));
            } else {
                len_time_tips.setText("时长(天):");
                len_time.setText("" + (day));
            }
        }
        // The applicant message is placed into a string resource and parsed as HTML, so markup in
        // the resource or in the message is rendered.
        apply_msg.setText(Html.fromHtml(getString(R.string.apply_msg, recvLeaveInfo.apply_msg)));
        apply_name.setText(recvLeaveInfo.applyName);
        audit_name.setText(recvLeaveInfo.auditName);
        apply_time.setText(TimeUtil.mills2String(recvLeaveInfo.applyTime));
        audit_time.setText(TimeUtil.mills2String(recvLeaveInfo.perm_time));
        // Only the codes 1, 2 and 3 restyle the status views; any other value keeps the layout's
        // default look and text.
        switch (recvLeaveInfo.status) {
            case 1://待审批
                ll_status.setBackground(getResources().getDrawable(R.drawable.bg_leave_01));
                tv_status.setTextColor(getResources().getColor(R.color.color_fff8b551));
                tv_status.setText("待审批");
                audit_status.setTextColor(getResources().getColor(R.color.color_fff8b551));
                audit_status.setText("待审批");
                break;
            case 2://审批通过
                ll_status.setBackground(getResources().getDrawable(R.drawable.bg_leave_02));
                tv_status.setTextColor(getResources().getColor(R.color.color_ff30bf8b));
                tv_status.setText("审批通过");
                audit_status.setTextColor(getResources().getColor(R.color.color_ff30bf8b));
                audit_status.setText("审批通过");
                break;
            case 3:
                ll_status.setBackground(getResources().getDrawable(R.drawable.bg_leave_03));
                tv_status.setTextColor(getResources().getColor(R.color.color_ff2805b));
                tv_status.setText("审批拒绝");
                audit_status.setTextColor(getResources().getColor(R.color.color_ff2805b));
                audit_status.setText("审批拒绝");
                break;
            default:
                break;
        }
    }

    /**
     * 考勤结果
     */
    private void showAttendanceResultDialog(final boolean state) {
        SyslogUtil.logI("显示考勤推送结果！状态：" + state);
        // Each call creates a new dialog that no field holds, so only the close button below can
        // dismiss it from code.
        Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.x320_for_classbadge);
        params.height = (int) getResources().getDimension(R.dimen.x430_for_classbadge);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        //加载的布局文件
        View resultView = LayoutInflater.from(this).inflate(state ? R.layout.attendance_dialog_result_success : R.layout.attendance_dialog_result_failed, null, false);
        //将布局文件添加在dialog里。
        window.setContentView(resultView);
        View btnClose = resultView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    Dialog visitorRecordDialog;//访客记录列表
    /**
     * Pages are 1-based. Index and end flag are fields that are never reset, so reopening the
     * dialog starts on the page last viewed.
     */
    int visitorPageIndex = 1;
    int visitorPageSize = 10;
    VisitorRecordAdapter visitorAdapter;
    TextView btnVisitorBefore, btnVisitorNext;
    boolean isEndPage = false;

    private void showVisitorRecordDialog() {
        SyslogUtil.logI("访客管理 => 展示访客记录对话框！");
        // Each open replaces the dialog and the adapter fields. Later page loads fill whichever
        // adapter was created last.
        visitorRecordDialog = new Dialog(this, R.style.DialogNoBg);
        visitorRecordDialog.show();
        Window window = visitorRecordDialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.x1000_for_classbadge);
        params.height = (int) getResources().getDimension(R.dimen.x710_for_classbadge);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        View visitorView = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_record, null, false);
        window.setContentView(visitorView);
        btnVisitorBefore = visitorView.findViewById(R.id.btn_before);
        btnVisitorNext = visitorView.findViewById(R.id.btn_next);
        visitorView.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visitorRecordDialog.dismiss();
            }
        });
        RecyclerView recyclerView = visitorView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // The adapter must exist before the first fetch, because onNext writes into it.
        recyclerView.setAdapter(visitorAdapter = new VisitorRecordAdapter(this));
        getVisitorRecordList();
        visitorView.findViewById(R.id.btn_before).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 1 is the lower bound; the index never goes below it.
                if (visitorPageIndex == 1) { //已经是第一页了
                    ToastUtil.show("当前已经是第一页了！");
                    return;
                }
                visitorPageIndex--;
                getVisitorRecordList();
            }
        });

        visitorView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isEndPage comes from the size of the last response, so it is only as fresh as
                // the last completed fetch.
                if (isEndPage) { //已经是最后一页了
                    ToastUtil.show("当前已经是最后一页啦！");
                    return;
                }
                visitorPageIndex++;
                getVisitorRecordList();
            }
        });
    }

    /**
     * Bitmap转File
     *
     * @param bmp:文件转换前图片源
     */
    private File bitmap2File(Bitmap bmp) {
        // The same file name is written each call, so every conversion overwrites the previous
        // image.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tempImg.jpg");
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // JPEG at quality 100. The file is returned even when writing threw, so it may be
            // missing or partly written.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    private void getVisitorRecordList() {
        // Loading is shown as soon as the request is subscribed and is hidden again in onNext or
        // onError.
        AppService.getInstance().getSchoolVisitorList(visitorPageIndex, visitorPageSize).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                showLoading();
            }
        }).subscribe(new Observer<List<VisitorRecordModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(List<VisitorRecordModel> visitorRecords) {
                SyslogUtil.logI("访客管理 => 获取访客记录列表成功！" + visitorRecords);
                visitorAdapter.setData(visitorRecords);
                // A short page marks the end. For example, with size 10, a page of 7 ends paging,
                // but a full page of 10 allows one more Next even if that page comes back empty.
                isEndPage = visitorRecords.size() < visitorPageSize;
                dismissLoading();
            }

            @Override
            public void onError(Throwable e) {
                SyslogUtil.logE("访客管理 => 获取访客记录列表失败！" + e.getMessage());
                Log.e("HomeActivity", "访客管理 => 获取访客记录列表失败！" + e.getMessage());
                ToastUtil.show("获取访客记录列表失败！" + e.getMessage());
                dismissLoading();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
