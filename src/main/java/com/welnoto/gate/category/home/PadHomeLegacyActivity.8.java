package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.baidu.tts.client.SpeechSynthesizer;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.welnoto.gate.App;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.base.PadBaseTopActivity;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.model.CameraModel;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.LossCardModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.model.VisitorModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.util.ACache;
import com.welnoto.gate.util.AttachHelper;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.ListEmptyView;
import com.welnoto.gate.view.WrapContentLinearLayoutManager;
import com.welnoto.gate.view.camera.CameraDialog;
import com.welnoto.gate.view.padalarm.PadAlarmView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.List;

/**
 * Pad home screen. It shows per-gate alarm lists and the alarm view, and opens the visitor detail,
 * loss-card and camera dialogs.
 */
public class PadHomeLegacyActivity extends PadBaseTopActivity implements HomeContract.View, PadAlarmView.AlarmViewMoreListener, PadMoreRecordAdapter.PadMoreRecordAdapterListener {

    private PadAlarmView.AlarmViewMoreListener mAlarmViewMoreListener;

    @BindView(R.id.view_alarm)
    PadAlarmView alarmView;

    /**
     * Starts false, so the pass and refuse buttons in the visitor detail dialog stay hidden until
     * permission is granted.
     */
    private boolean hasPermit = false;

    // 所有通道数据
    private List<GateInfoModel.GateInfoItem> mGateInfoItems = new ArrayList<>();
    // 所有预警数据
    private List<UserInfoModel> mAllUserData = new ArrayList<>();

    /**
     * Both maps are keyed by a gate's tunnel_id, and each gate's entries must be registered
     * together.
     */
    LongSparseArray<GateHeadAdapter> mGateHeadAdapterLongSparseArray = new LongSparseArray<>();
    LongSparseArray<RecyclerView> mRecyclerViewLongSparseArray = new LongSparseArray<>();

    // 语音列表
    List<UserInfoModel> voiceInfos = new ArrayList<>();
    // 缓存
    ACache mACache;

    SpeechSynthesizer mSpeechSynthesizer;

    /**
     * The flag is set only when speech actually starts. Without a synthesizer, isVisitor keeps its
     * previous value.
     */
    private void showVisitorVoice(String voice) {
        if (mSpeechSynthesizer != null) {
            isVisitor = true;
            mSpeechSynthesizer.speak(voice);
        }
    }

    private void showVisitorDetailDialog(long id) {
        SyslogUtil.logI("访客管理 => 显示访客管理详情对话框！");
        final Dialog mDialog = new Dialog(this, R.style.DialogNoBg);
        // The size is set after show() so the dialog's window already exists. If there is no
        // window, the method returns with the dialog shown but with no content or handlers.
        mDialog.show();
        Window window = mDialog.getWindow();
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Window layout params are in pixels, so this size does not scale with screen density.
        lp.width = 1000;
        lp.height = 720;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_record_detail, null, false);
        window.setContentView(view);
        ImageView iv_avatar = view.findViewById(R.id.iv_avatar);                              // 头像
        TextView tv_name = view.findViewById(R.id.tv_name);                                    // 访问人姓名
        TextView tv_id_num = view.findViewById(R.id.tv_id_num);                                // 访问人身份证号
        TextView tv_phone = view.findViewById(R.id.tv_phone);                                  // 访问人手机号
        TextView tv_person_num = view.findViewById(R.id.tv_person_num);                        // 访问人数
        TextView tv_interviewee = view.findViewById(R.id.tv_interviewee);                      // 受访人
        TextView tv_interviewee_phone = view.findViewById(R.id.tv_interviewee_phone);          // 受访人手机号
        TextView tv_start_time = view.findViewById(R.id.tv_start_time);                        // 预约开始时间
        TextView tv_end_time = view.findViewById(R.id.tv_end_time);                            // 预约结束时间
        TextView tv_check_time_in = view.findViewById(R.id.check_time_in);                     // 入校登记时间
        TextView tv_check_time_out = view.findViewById(R.id.check_time_out);                   // 出校登记时间
        TextView tv_status = view.findViewById(R.id.tv_status);                                // 状态
        TextView tv_content = view.findViewById(R.id.edit_content);                            // 事由
        TextView tv_pass = view.findViewById(R.id.btn_pass);                                  // 通过
        TextView tv_refuse = view.findViewById(R.id.btn_refuse);                              // 拒绝

        // 调用访客管理 -> 获取访客详情
        AppService.getInstance().getVisitorData(id, null)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Loading is shown on subscribe and dismissed in both onNext and onError,
                        // so every outcome clears it.
                        showLoading();
                    }
                })
                .subscribe(new Observer<LslResponse<VisitorModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LslResponse<VisitorModel> response) {
                        dismissLoading();
                        // A non-zero code returns quietly. Unlike onError, the dialog stays open
                        // with the layout's default text and no toast.
                        if (response.code != 0) {
                            return;
                        }
                        VisitorModel visitorModel = response.data;
                        if (null != visitorModel) {
                            SyslogUtil.logI("访客管理 => 获取访客详情成功！" + visitorModel.toString());
                            Log.e("PadHomeLegacyActivity", "onNext: " + AttachHelper.getMlogoUrl(visitorModel.avatar));
                            // Glide is given the application context, so this load is tied to the
                            // application's lifecycle rather than this activity's.
                            Glide.with(App.getInstance()).load(AttachHelper.getMlogoUrl(visitorModel.avatar)).into(iv_avatar);

                            tv_name.setText(visitorModel.name);                                                                     // 访问人姓名
                            tv_id_num.setText("身份证号：" + visitorModel.idNumber);                                          // 访问人身份证号
                            tv_phone.setText("手机号：" + visitorModel.mobile);                                      // 访问人手机号
                            tv_person_num.setText("访问人数：" + visitorModel.amount);                                                      // 访问人数
                            tv_interviewee.setText("受访人：" + visitorModel.tName);                                     // 受访人
                            tv_interviewee_phone.setText("受访人电话：" + visitorModel.tMobile);                        // 受访人手机号
                            tv_start_time.setText("预约开始时间：" + visitorModel.start);                                  // 预约开始时间
                            tv_end_time.setText("预约结束时间：" + visitorModel.stop);                                      // 预约结束时间
                            tv_check_time_in.setText("入校登记时间：" + visitorModel.enterTime);               // 入校登记时间
                            tv_check_time_out.setText("出校登记时间：" + visitorModel.leaveTime);              // 出校登记时间

                            // The status decides which actions remain. 1 keeps both buttons. 2 and
                            // 3 keep only pass, with a new label. 4 and -2 hide both. Any other
                            // value leaves the status text and buttons as the layout inflated
                            // them.
                            switch (visitorModel.status) {
                                case 1:
                                    tv_status.setText(getResources().getString(R.string.visitor_status_need));
                                    tv_status.setTextColor(getResources().getColor(R.color.visitor_record_status_need));
                                    break;
                                case 2:
                                    tv_status.setText(getResources().getString(R.string.visitor_status_ing));
                                    tv_status.setTextColor(getResources().getColor(R.color.visitor_record_status_need));
                                    tv_refuse.setVisibility(View.GONE);
                                    tv_pass.setText("审批出校");
                                    break;
                                case 3:
                                    tv_status.setText(getResources().getString(R.string.visitor_status_wait));
                                    tv_status.setTextColor(getResources().getColor(R.color.visitor_record_status_visited));
                                    tv_refuse.setVisibility(View.GONE);
                                    tv_pass.setText("已访问");
                                    break;
                                case 4:
                                    tv_status.setText(getResources().getString(R.string.visitor_status_visited));
                                    tv_status.setTextColor(getResources().getColor(R.color.visitor_record_status_visited));
                                    tv_pass.setVisibility(View.GONE);
                                    tv_refuse.setVisibility(View.GONE);
                                    break;
                                case -2:
                                    tv_status.setText(getResources().getString(R.string.visitor_status_refuse));
                                    tv_status.setTextColor(getResources().getColor(R.color.visitor_record_status_refuse));
                                    tv_pass.setVisibility(View.GONE);
                                    tv_refuse.setVisibility(View.GONE);
                                    break;
                            }
                            tv_content.setText(visitorModel.desc);                                  // 事由
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        // A failed detail request closes the whole dialog, so no pass or refuse
                        // can be sent without loaded details.
                        mDialog.dismiss();
                        SyslogUtil.logE("访客管理 => 获取访客详情失败！" + e.getMessage());
                        ToastUtil.show("获取访客详情失败！" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // 关闭
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyslogUtil.logI("访客管理 => 用户关闭了详情页对话框！");
                mDialog.dismiss();
            }
        });

        // The status switch only hides buttons or relabels the pass button and never makes one
        // visible. This permission check therefore still holds whether the detail response arrives
        // before or after it.
        if (!hasPermit) {
            tv_pass.setVisibility(View.GONE);
            tv_refuse.setVisibility(View.GONE);
        }

        // 通过
        tv_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyslogUtil.logI("访客管理 => 详情页（等待审批）=> 点击通过！调用申请接口!");
                AppService.getInstance().allowVisitorDone(id, null)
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
                            public void onNext(LslResponse response) {
                                dismissLoading();
                                SyslogUtil.logI("访客管理 => 保安申请通过成功 => 准备打开闸机");
                                Log.e("PadHomeLegacyActivity", "访客管理 => 保安申请通过成功 => 准备打开闸机");
                                // Any emitted response closes the dialog, whatever its code. On
                                // error the dialog stays open so pass can be pressed again.
                                mDialog.dismiss();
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
        tv_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyslogUtil.logI("访客管理 => 详情页点击拒绝！");
                AppService.getInstance().refuseVisitorApply(id, null)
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
                            public void onNext(LslResponse response) {
                                // On success the refuse path leaves the dialog open. Only the pass
                                // path dismisses it.
                                dismissLoading();
                                SyslogUtil.logI("访客管理 => 保安申请通过成功 => 准备打开闸机");
                                Log.e("PadHomeLegacyActivity", "访客管理 => 保安申请通过成功 => 准备打开闸机");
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

    /**
     * Static, so the adapter holds no implicit reference to the activity.
     */
    private static class LossCardRecordAdapter extends CommonRecyclerAdapter<LossCardModel> {
        LossCardRecordAdapter(Context context) {
            super(context, null, R.layout.loss_card_item);
        }

        @Override
        public void convert(CommonRecyclerHolder holder, LossCardModel lossCardModel) {
            // Null items are skipped, leaving that row's views as they were.
            if (null == lossCardModel)
                return;
            holder.setTextViewText(R.id.tv_time, lossCardModel.date);                    // 时间
            holder.setTextViewText(R.id.tv_card_number, lossCardModel.cardNumber);       // 卡号
        }
    }

    Dialog lossCardDialog;

    private void showLossCardDialog(LossCardModel lossCardModel) {
        SyslogUtil.logI("卡片挂失 => 显示卡片挂失预警对话框！");
        lossCardDialog = new Dialog(this, R.style.DialogNoBg);
        lossCardDialog.show();
        Window window = lossCardDialog.getWindow();
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = 320;
        lp.height = 430;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.loss_card_dialog, null, false);
        window.setContentView(view);

        TextView tv_card_number = view.findViewById(R.id.tv_card_number);
        TextView tv_time = view.findViewById(R.id.tv_time);

        tv_card_number.setText(String.format("卡号：%s", lossCardModel.cardNumber));
        tv_time.setText(String.format("时间：%s", lossCardModel.date));

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads the field at click time. It dismisses the most recently created
                // loss-card dialog, which is not this one if another was opened since.
                lossCardDialog.dismiss();
            }
        });
    }

    /**
     * 显示卡片挂失记录对话框，没有记录时显示空视图
     */
    private void showLossCardRecordDialog() {
        SyslogUtil.logI("卡片挂失 => 显示卡片挂失记录对话框！");
        final Dialog lossCardRecordDialog = new Dialog(this, R.style.DialogNoBg);
        lossCardRecordDialog.show();
        Window window = lossCardRecordDialog.getWindow();
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = 500;
        lp.height = 600;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.loss_card_record_dialog, null, false);
        window.setContentView(view);

        RecyclerView recycler_view = view.findViewById(R.id.recyclerView);
        ListEmptyView emptyView = view.findViewById(R.id.emptyView);

        // With no records, the list is hidden and the empty view shown. The adapter is still
        // attached with the empty list.
        if (mLossCardModels.size() == 0) {
            recycler_view.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(this));
        LossCardRecordAdapter mAdapter = new LossCardRecordAdapter(this);
        recycler_view.setAdapter(mAdapter);
        mAdapter.setData(mLossCardModels);

        // 关闭
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lossCardRecordDialog.dismiss();
            }
        });
    }

    private List<LossCardModel> mLossCardModels = new ArrayList<>();

    /**
     * Each call constructs a new CameraDialog for the given camera list and shows it.
     */
    private void showCameraDialog(List<CameraModel> mCameraModels) {
        SyslogUtil.logI("摄像头 => 显示摄像头对话框！");

        CameraDialog mCameraDialog = new CameraDialog(this, mCameraModels);

        if (mCameraDialog.isShowing()) {
            mCameraDialog.dismiss();
            mCameraDialog = new CameraDialog(this, mCameraModels);
        }

        mCameraDialog.show();
    }

    /**
     * Counter appended to sample usernames. It only increases.
     */
    int i = 0;

    /**
     * This builds a sample alarm from fixed JSON. It feeds it through the same path as a live one:
     * voice queue, per-gate list, alarm view and cache.
     */
    private void produAlarmDate() {
        String testJson = "{\n" +
                "   \"message\" : \"走读生\",\n" +
                "   \"alert\" : false,\n" +
                "   \"contact\" : \"张三\",\n" +
                "   \"image\" : \"http://files.example/attachment/get/sample-avatar\",\n" +
                "   \"username\" : \"测试家长\",\n" +
                "   \"group\" : \"小学2014级1班\",\n" +
                "   \"userid\" : 104050659,\n" +
                "   \"role\" : \"parent\",\n" +
                "   \"tunnel_id\" : 52\n" +
                "}";

        UserInfoModel mUserInfoModel = new Gson().fromJson(testJson, UserInfoModel.class);

        // Only alert records are queued for voice. The flag is cleared first so the speech is not
        // treated as a visitor announcement.
        if (mUserInfoModel.alert) {
            voiceInfos.add(mUserInfoModel);
            isVisitor = false;
            // The alarm voice logic is entered with argument 0 on this path.
            startNewLogicSecond(0);
        }


        // Each sample gets the current time and a username with a running counter, so repeated
        // calls produce distinguishable rows.
        mUserInfoModel.time = TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
        mUserInfoModel.username = "测试家长" + i++;

        UserInfoModel.UserInfo.GateInfo mGateInfo = new UserInfoModel.UserInfo.GateInfo();
        // The sample's gate id is -1.
        mGateInfo.gateid = -1;

        UserInfoModel.UserInfo userInfo = new UserInfoModel.UserInfo();
        userInfo.info = mGateInfo;
        mUserInfoModel.info = userInfo;

        // New records go to the front, so the list and each gate list run newest first.
        mAllUserData.add(0, mUserInfoModel);
        for (GateInfoModel.GateInfoItem mGateInfoItem : mGateInfoItems) {
            if (mGateInfoItem.tunnel_id == mUserInfoModel.tunnel_id) {
                mGateInfoItem.mUserInfoModels.add(0, mUserInfoModel);
                // Every gate in mGateInfoItems must have an adapter and a RecyclerView registered
                // under its tunnel_id. Otherwise get() returns null here. Only the first gate with
                // a matching tunnel_id is updated.
                mGateHeadAdapterLongSparseArray.get(mGateInfoItem.tunnel_id).insertData(0, mUserInfoModel);
                mRecyclerViewLongSparseArray.get(mGateInfoItem.tunnel_id).scrollToPosition(0);
                break;
            }
        }
        alarmView.setAlarmData(null, mUserInfoModel, mAlarmViewMoreListener);

        int index = mAllUserData.size() - 1;
        // The cache keeps each record for 100 days, given in seconds: 60 * 60 * 24 * 100 =
        // 8,640,000. The size key holds the list length as a string.
        mACache.put("com.welnoto.gate.category.home.HomeActivity_SIZE_KEY", "" + mAllUserData.size(), 60 * 60 * 24 * 100);
        // The index is size - 1, but the stored item is get(0), the record just added. Each new
        // record therefore lands at the next index, so key 0 holds the oldest. After a third call,
        // size is 3 and the newest record goes under CACHE_KEY2.
        mACache.put("com.welnoto.gate.category.home.HomeActivity_CACHE_KEY" + index, mAllUserData.get(0), 60 * 60 * 24 * 100);
    }

    private byte[] name = new byte[32];
    boolean isVisitor = false;

}
