package com.welnoto.gate.category.home;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.baidu.tts.client.SpeechSynthesizer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.base.IPresentation;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.model.CameraModel;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.Schoolinfo;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.util.AttachHelper;
import com.welnoto.gate.util.PhotoUtil;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.ListEmptyView;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ischool.isus.ISUS;
import net.ischool.isus.preference.PreferenceManager;

public class HomeActivity extends BaseTopActivity implements  HomeContract.View,
        CameraView.ReloadCameraListListener,
        AlarmView.AlarmViewMoreListener,
        AttendView.AttendViewListener,
        MoreRecordAdapter.MoreRecordAdapterListener,
        CardSettingsView.CardSettingsListener,
        LeaveAdapter.LeaveDetailListener,
        SerialPortListener {

    private HomePresenter mPresenter;
    @BindView(R.id.view_alarm)
    AlarmView alarmView;
    @BindView(R.id.view_camera)
    CameraView cameraView;
    @BindView(R.id.view_card_settings)
    CardSettingsView mCardSettingsView;
    @BindView(R.id.et_ic_content)
    EditText mIcContent;
    @BindView(R.id.view_attend)
    AttendView attendView;
    protected Uri tempUri; //图片文件地址(相机拍照)

    ImageView ivAvatar;
    ImageView visitorIvAvatar;
    TextView visitorTvAvatar;

    private boolean hasPermit = false;

    private List<GateInfoModel.GateInfoItem> mGateInfoItems = new ArrayList<>();

    @Override
    public void setHasPermit(boolean hasPermit) {
        this.hasPermit = hasPermit;
    }

    private IPresentation presentation;

    SpeechSynthesizer mSpeechSynthesizer;

    @Override
    public void showRequestLoading() {
        showLoading();
    }

    @Override
    public void dismissRequestLoading() {
        dismissLoading();
    }

    /**
     * 获取所有通道数据成功
     * @param items
     */
    @Override
    public void getAllGateInfoSuccess(List<GateInfoModel.GateInfoItem> items) {
        // The list is rebuilt on each call, and a null argument leaves it empty, so the zero-gate
        // branch below then runs.
        mGateInfoItems.clear();
        if (items != null) {
            mGateInfoItems.addAll(items);
        }
        // Gate count picks the layout: 1–3 gates show the alarm panel and load cameras, 4–7 show
        // the alarm panel with cameras hidden, 8 or more hide both. For example, 5 gates give
        // setGateSize(5) and a hidden camera view.
        if (mGateInfoItems.size() > 0 && mGateInfoItems.size() < 8) {
            alarmView.setGateSize(mGateInfoItems.size());
            if (mGateInfoItems.size() <= 3) {
                mPresenter.getCameraList(mGateInfoItems.size());
            } else {
                //通道过多时隐藏摄像头
                cameraView.setVisibility(View.GONE);
            }
        }

        if (mGateInfoItems.size() >= 8) {
            alarmView.setVisibility(View.GONE);
            cameraView.setVisibility(View.GONE);
        }

        //如果没有通道，alarmview没有数据，不加载图片
        if (mGateInfoItems.size() == 0) {
            alarmView.setGateSize(0);
            cameraView.setCameraDatas(0, null);
        }


        // These three loads run for every gate count, including zero and eight or more.
        getInitGateHeadData();//初始化通道头数据
        getOldData();//加载报警数据
        getOldLossCardData();//加载失卡数据
    }

    /**
     * 获取学校信息
     *
     * @param schoolinfo
     */
    @Override
    public void getSchool(Schoolinfo schoolinfo) {
        if (null != schoolinfo) {
            Log.e("HomeActivity", "学校信息-->id:" + schoolinfo.schoolid + ",name:" + schoolinfo.schoolname);
        }

    }

    /**
     * 相机
     * @param datas
     * @param code
     */
    @Override
    public void getCameraList(List<CameraModel> datas, int code) {
        if (null != datas && datas.size() > 0) {
            // Code 273 sends the cameras to a picker dialog instead of the panel. A null or empty
            // list changes neither, so the panel keeps whatever it showed before.
            if (code == 273) {
                showCameraDialog(datas);
            } else {
                cameraView.setCameraDatas(code, datas);
            }
        }
    }
    /**
     * 仅通道数
     * @param code 表示 哪种状态
     */
    @Override
    public void getCameraListError(int code) {
        // The panel always gets null data here. Only the code tells it which state to show.
        cameraView.setCameraDatas(code,null);
    }


    File visitorFile;
    File mAttendanceFile;
    /**
     * 拍照实现,直接使用原生的相机代码
     */
    private void takePicture() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    SyslogUtil.logI("开始调用相机！");
                    // tempUri is set only after CAMERA is granted. A denial leaves the previous
                    // Uri in place.
                    tempUri = PhotoUtil.camera(HomeActivity.this);
                } else {
                    SyslogUtil.logN("沒有得到打开相机的权限，提示用户！");
                    ToastUtil.show("必须允许打开相机权限，否则该功能将无法使用！");
                }
            }
        });
    }

    boolean isAttendance = false;
    boolean isNewAttendance = false;
    /**
     * 拍照回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 1024 are handled, and only when takePicture has stored a
        // Uri. A cancelled capture leaves every view and file field unchanged.
        if (requestCode == 1024 && resultCode == RESULT_OK && tempUri != null) {
            SyslogUtil.logI("相机拍照回调！是否是考勤拍照：" + isAttendance);
            Log.e("HomeActivity", "onActivityResult: 相机拍照回调！是否是考勤拍照：" + isAttendance);
            String imgUrl = PhotoUtil.getImageUrlFromActivityResult(this, tempUri);
            File file;
            if (imgUrl != null) {
                file = new File(imgUrl);
                //如果想创建新的进行考勤拍照
                if (isNewAttendance && isAttendance) {
                    mAttendanceFile = null;
                    mAttendanceFile = file;
                    attendView.setAttendanceFile(mAttendanceFile);
                    attendView.setImageBitmap(PhotoUtil.getScaleBitmap(this, imgUrl));
                    isNewAttendance = false;
                } else { //否则为点击考勤
                    // The avatar views are assigned outside this method. If the needed one is
                    // still null, the photo is only logged and no file field is updated.
                    if (ivAvatar!=null
                            && isAttendance) { //考勤拍照
                        mAttendanceFile = file;
                        ivAvatar.setImageBitmap(PhotoUtil.getScaleBitmap(this, imgUrl));
                    } else if (visitorIvAvatar != null
                            && !isAttendance ){
                        // The visitor branch hides the placeholder text so that the photo replaces
                        // it.
                        visitorTvAvatar.setVisibility(View.GONE);
                        visitorFile = file;
                        visitorIvAvatar.setImageBitmap(PhotoUtil.getScaleBitmap(this, imgUrl));
                    } else {
                        SyslogUtil.logE("ImageView 没有被初始化，请检查代码！");
                        Log.e("HomeActivity", "onActivityResult: ImageView 没有被初始化，请检查代码！" );
                    }
                }

                SyslogUtil.logI("获取到的临时文件 File:" + file);
                Log.e("HomeActivity", "onActivityResult: 获取到的临时文件 File:" + file );
                SyslogUtil.logI("获取到的文件地址：" + imgUrl);
                Log.e("HomeActivity", "onActivityResult: 获取到的文件地址：" + imgUrl);

            } else {
                SyslogUtil.logE("拍照失败，未获取到照片地址，uri：" + tempUri);
                Log.e("HomeActivity", "onActivityResult: 拍照失败，未获取到照片地址，uri：" + tempUri);
            }
        }
    }

    private String model;
    private boolean isVisitorCard = false;
    /**
     * Sent as the direction argument of every tunnel event. Nothing here changes it from "entry".
     */
    private String tunnelSwipeDire = "entry";

    /**
     * 通道事件接口 刷卡刷脸
     */
    private void tunnel(String cardNum,String uid) {
        Log.e("HomeActivity", "tunnel: cardNum:" + cardNum);
            AppService.getInstance().tunnel("event", PreferenceManager.Companion.getInstance().getTunnelId() + "",
                    tunnelSwipeDire, cardNum, "", uid,
                    null).
                    doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            showLoading();
                        }
                    }).
                    subscribe(new Observer<LslResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(LslResponse o) {
                            if (null != o && o.code == 0) {
                                if (!TextUtils.isEmpty(cardNum)){
                                    SyslogUtil.logI("通道事件成功，卡号：" + cardNum);
                                    Log.d("HomeActivity",  "通道事件成功，卡号：" + cardNum);
                                }else if (!TextUtils.isEmpty(uid)){
                                    SyslogUtil.logI("通道事件成功，uid：" + uid);
                                    Log.d("HomeActivity",  "通道事件成功，uid：" + uid);
                                }
                            }
                            // The track is refreshed and card reading restarted whether or not the
                            // response code is 0. The code only decides what gets logged.
                            updateUserTrack(Long.parseLong(uid));
                            dismissLoading();
                            startCard(false, null, mIcContent);
                        }
                        @Override
                        public void onError(Throwable e) {
                            // On error only the loading indicator is closed. Card reading is not
                            // restarted here.
                            dismissLoading();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
    }

    //读取我们自己的卡，延迟继续读卡
    private void readOurCardFail() {
        // Handler() binds to the looper of the calling thread, so this must run on a thread with a
        // looper, normally the main thread. The next read starts 1000 ms later.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                readOurCard();
            }
        }, 1000);
    }
    private void updateUserTrack(long uid){
        AppService.getInstance().getUserTrack(uid).
                doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                }).
                subscribe(new io.reactivex.Observer<List<ActionModel.ActionItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<ActionModel.ActionItem> actionItems) {
                        SyslogUtil.logI("获取出校门数据成功！" + actionItems.toString());
                        mCardSettingsView.setData(actionItems);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("获取出校门数据失败!" + e.getMessage());
                        SyslogUtil.logE("获取出校门数据失败！" + e.getMessage());
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoading();
                    }
                });
    }
    /**
     * 获取用户信息
     * @param uid 人员ID
     * @param cardNo 卡
     */
    private void getUserInfo(long uid,String cardNo) {

        AppService.getInstance().getUserInfo(uid).
                doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                }).
                subscribe(new io.reactivex.Observer<UserInfoModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(UserInfoModel o) {
                        Log.e("HomeActivity", "onNext: " + o.info.self);
                        Log.d("testc", "imageUrl:" + AttachHelper.getMlogoUrl(o.avatar));
                        if (null != o) {
                            mCardSettingsView.setContentData(o, cardNo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("HomeActivity", "onError: " + e.getMessage());
                        ToastUtil.show("获取数据失败!" + e.getMessage());
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoading();

                    }
                });
        // The tunnel event is sent right after the user-info request is subscribed, without
        // waiting for its result. With an empty card number, the success log shows the uid.
        tunnel("",String.valueOf(uid));
    }

    long startTime = 0, endTime = 0;
    /**
     * Toggles on every tap of btn_record: a true value marks the first tap of a pair, false the
     * second. The fields live on the activity, so a half-finished pair carries over to the next
     * dialog.
     */
    boolean doubleFlag = true;//双击
    private void showMoreDialog(long uid) {
        SyslogUtil.logI("显示「更多」对话框！");
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its window is sized, so getWindow returns the live window
        // whose attributes are changed below.
        dialog.show();
        Window window = dialog.getWindow();
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) getResources().getDimension(R.dimen.x1100_for_classbadge);
        lp.height = (int) getResources().getDimension(R.dimen.x700_for_classbadge);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        // 设置主体
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_detail, null, false);
        window.setContentView(view);
        //点击关闭时恢复继续刷卡
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startCard(false, null, mIcContent);
                isVisitorCard = false;
            }
        });
        // 设置监听
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyslogUtil.logI("已关闭「更多」对话框！");
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyslogUtil.logI("已关闭「更多」对话框！");
                dialog.dismiss();
            }
        });

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        MoreRecordAdapter moreRecordAdapter = new MoreRecordAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(moreRecordAdapter);
        view.findViewById(R.id.btn_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doubleFlag) {
                    startTime = System.currentTimeMillis();
                    doubleFlag = false;//置反
                } else {
                    endTime = System.currentTimeMillis();
                    doubleFlag = true;//置反
                    // Two taps no more than 350 ms apart scroll the record list to the top. For
                    // example, taps at 1000 ms and 1300 ms differ by 300 and scroll, while 1000 ms
                    // and 1400 ms do not. A third tap starts a new pair.
                    if (endTime - startTime <= 350) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            }
        });

        LinearLayout ll_attend = (LinearLayout) view.findViewById(R.id.ll_attend);
        ll_attend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttendanceDialog(1, uid);
            }
        });

        LinearLayout ll_leave = (LinearLayout) view.findViewById(R.id.ll_leave);
        ll_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveDialog(uid, null);
            }
        });

        //人员信息的填充
        final ImageView ivAvatarNew = (ImageView) view.findViewById(R.id.iv_avatar);
        final TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        final TextView tvSelf = (TextView) view.findViewById(R.id.tv_self);
        final TextView tvContact = (TextView) view.findViewById(R.id.tv_contact);
        final TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        final TextView tvRole = (TextView) view.findViewById(R.id.tv_role);
        final ListEmptyView emptyView = (ListEmptyView) view.findViewById(R.id.emptyView);

        // The track and user-info requests run in parallel. Each one shows the loading indicator
        // and dismisses it when it completes or fails.
        AppService.getInstance().getUserTrack(uid).
                doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                }).
                subscribe(new io.reactivex.Observer<List<ActionModel.ActionItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<ActionModel.ActionItem> actionItems) {
                        SyslogUtil.logI("获取出校门数据成功！" + actionItems.toString());
                        moreRecordAdapter.setData(actionItems);

                        // An empty but successful track list shows empty-view type 3. A failed
                        // request shows type 2 instead.
                        if (actionItems.size() == 0) {
                            emptyView.setEmptyViewType(3);
                            emptyView.setEmptyText("暂时没有进出校门数据");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("获取出校门数据失败!" + e.getMessage());
                        SyslogUtil.logE("获取出校门数据失败！" + e.getMessage());
                        emptyView.setEmptyViewType(2);
                        emptyView.setErrorText("进出校门数据获取失败");
                        // If either request fails, the attendance entry is hidden for this dialog.
                        ll_attend.setVisibility(View.GONE);
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoading();
                    }
                });

        AppService.getInstance().getUserInfo(uid).
                doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                }).
                subscribe(new io.reactivex.Observer<UserInfoModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(UserInfoModel o) {
                        Log.e("HomeActivity", "onNext: " + o.info.self);
                        Log.d("testc", "imageUrl:" + AttachHelper.getMlogoUrl(o.avatar));
                        // The placeholder and error image keep the avatar filled while loading and
                        // when the URL cannot be loaded.
                        Glide.with(getApplicationContext())
                                .load(AttachHelper.getMlogoUrl(o.avatar))
                                .apply(new RequestOptions()
                                        .error(R.mipmap.avatar_1)
                                        .placeholder(R.mipmap.avatar_1))
                                .into(ivAvatarNew);
                        tvName.setText(o.username);
                        tvSelf.setText(o.info.self);
                        tvContact.setText(o.info.contact);
                        tvMessage.setText(o.info.message);
                        tvRole.setText(o.roleName);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("HomeActivity", "onError: " + e.getMessage());
                        ToastUtil.show("获取数据失败!" + e.getMessage());
                        ll_attend.setVisibility(View.GONE);
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoading();

                    }
                });
    }
    @Override
    protected void onDestroy() {
        // Subscriptions are disposed first so that no callback touches views or services after
        // they are released below.
        dispose();
        ISUS.Companion.getInstance().stopService();
        // mISUSReceiver must have been registered on this activity, or unregisterReceiver throws
        // IllegalArgumentException.
        unregisterReceiver(mISUSReceiver);

        SyslogUtil.logN("应用被关闭，推送已停止！");
        if (null != mSpeechSynthesizer) {
            // Synthesis is stopped before the engine is released. The field is then set to null so
            // that nothing uses the released instance.
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
        releaseCardReader();
        // Only a visible camera view is paused. Hidden views, for example with 4 or more gates,
        // are skipped.
        if (cameraView.getVisibility() == View.VISIBLE) {
            cameraView.pauseDate();
            cameraView.pauseVideo();
        }
        if (null != presentation) {
            presentation.dissmissPresentation();
        }
        Log.e("HomeActivity", "onDestroy");
        // The superclass teardown runs last, after every resource owned here has been released.
        super.onDestroy();
    }
}
