package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.base.IPresentation;
import com.welnoto.gate.base.WrapContentGridLayoutManager;
import com.welnoto.gate.base.adapter.RecyclerViewDivider;
import com.welnoto.gate.category.pin.revise.RevisePinActivity;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.LeaveInfo;
import com.welnoto.gate.model.LossCardModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.util.ACache;
import com.welnoto.gate.util.OfflineResource;
import com.welnoto.gate.util.ScreenUtil;
import com.welnoto.gate.util.SharedPreferencesHelper;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.view.ListEmptyView;
import com.welnoto.gate.view.SkinCompatSwitchButton;
import com.welnoto.gate.view.SwitchButton;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import net.ischool.isus.preference.PreferenceManager;

public class HomeActivity extends BaseTopActivity implements
        HomeContract.View,
        CameraView.ReloadCameraListListener,
        AlarmView.AlarmViewMoreListener,
        AttendView.AttendViewListener,
        MoreRecordAdapter.MoreRecordAdapterListener,
        CardSettingsView.CardSettingsListener,
        LeaveAdapter.LeaveDetailListener,
        SerialPortListener {



    //语音播报
    private boolean switchNormal = false;
    private boolean switchException = false;
    private boolean isVisitorCard = false;
    /**
     * Retries the TTS setup on each tick until isInitSuccess is true. initBaiduMSC stops the timer
     * when setup succeeds.
     */
    private class BaiduMSCTimerTask extends TimerTask {
        @Override
        public void run() {
            if (isInitSuccess) {
                return;
            }
            initBaiduMSC();
        }
    }


    /**
     * 副屏
     */
    private IPresentation presentation;
    private void startPresentation() {
        // The secondary screen is used only when model is "3". It goes on the last entry returned
        // by getDisplays().
        if(!TextUtils.isEmpty(model) && model.equals("3")){
            DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = displayManager.getDisplays();
            if(displays == null || displays.length <= 0){
                return;
            }
            Display display = displays[displays.length - 1];
            if(display != null){
                presentation = createPresentation(1, this, display);
                if(presentation != null){
                    presentation.showPresentation();
                    //设置学校信息
                    if(!TextUtils.isEmpty(PreferenceManager.Companion.getInstance().getSchoolName())){
                        presentation.showSchoolInfo(PreferenceManager.Companion.getInstance().getSchoolName());
                        presentation.showSchoolIcon(PreferenceManager.Companion.getInstance().getSchoolLogo());
                    }
                    // The idle-lock countdown starts only after the presentation has been shown.
                    setLockScreen();
                }
            }
        }
    }

    /**
     * Every touch on the main screen counts as activity and restarts the secondary screen's idle
     * lock.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        setLockScreen();
        return super.dispatchTouchEvent(ev);
    }

    private static Disposable mDisposable;
    /**
     * Only one idle timer is pending at a time: any earlier one is disposed before a new one
     * starts. Each call hides the lock screen and restarts the 180-second countdown.
     */
    private void setLockScreen() {
        if(presentation != null){
            presentation.showLockScreen(false);
        }
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        //设置定时器，超过180秒没有任何操作，显示锁屏
        mDisposable = Observable.timer(180, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if(presentation != null){
                            presentation.showLockScreen(true);
                        }
                    }
                });
    }

    private void getOldData(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                String sizeStr = mACache.getAsString(HomeActivity.class.getName()+ "_SIZE_KEY");
                Log.e("HomeActivity", "getOldData(): size:"+sizeStr );
                if(TextUtils.isEmpty(sizeStr)) sizeStr = "";
                int size;
                // An empty or "0" size means nothing was cached, so the empty view is shown and no
                // lists are touched. Records are inserted at index 0, so the cache order is
                // reversed: cached entries 0, 1, 2 end up as [2, 1, 0], newest first.
                if(TextUtils.isEmpty(sizeStr) || (size = Integer.valueOf(sizeStr)) == 0 ){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEmptyView.setEmptyViewType(3);
                            mEmptyView.setEmptyText("\u6682\u65f6\u6ca1\u6709\u66f4\u591a\u6570\u636e");
                        }
                    });
                    return;
                }

                for (int i = 0 ; i < size ; i ++){
                    UserInfoModel model = (UserInfoModel)mACache.getAsObject(HomeActivity.class.getName()+"_CACHE_KEY" + i);
                    boolean isNeedNew = true ;

                    for(GateInfoModel.GateInfoItem mGateInfoItem:mGateInfoItems){
                        if(model == null){
                            return;
                        }
                        // A record whose tunnel_id matches a gate goes into that gate's list. A
                        // record that matches no gate goes into the quick list instead. Every
                        // record is also added to mAllUserData for the secondary screen.
                        if(mGateInfoItem.tunnel_id == model.tunnel_id){
                            mGateInfoItem.mUserInfoModels.add(0,model);
                            isNeedNew = false;
                            break;
                        }
                    }

                    if(isNeedNew){
                        mQuickUserDatas.add(0,model);
                    }
                    mAllUserData.add(0,model);

                }
                // The lists are filled on the worker thread, and the adapters and views are
                // updated only from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGateAdapter.setData(mGateInfoItems);
                        alarmView.setAlarmData(mQuickUserDatas,mAlarmViewMoreListener);
                        if(presentation != null){
                            presentation.showNotificationInfo(mAllUserData);
                        }
                    }
                });

            }
        }).start();
    }


    private TtsMode ttsMode = TtsMode.MIX;
    private static String TEXT_FILENAME = HomeActivity.TEMP_DIR + "/" + "bd_etts_text.dat";
    private static String MODEL_FILENAME = HomeActivity.TEMP_DIR + "/" + "bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0.0_20170512.dat";
    SpeechSynthesizer mSpeechSynthesizer;
    OfflineResource offlineResource;
    private String model;
    boolean isReady;

    private void initBaiduMSC() {

        // "isOnline" is true for MIX mode, which also loads the offline resource and sets the
        // offline model files.
        boolean isOnline = ttsMode.equals(TtsMode.MIX);
        if (isOnline) {
            // 初始化离线资源
            try {
                offlineResource = new OfflineResource(HomeActivity.this, "F");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("HomeActivity", "initBaiduMSC: \u8bed\u97f3\u9884\u8b66\u79bb\u7ebf\u5305\u521d\u59cb\u5316\u5931\u8d25\uff01");
                // A failed offline load or failed auth only clears the flags, and setup continues.
                // Because isInitSuccess stays false, the retry timer runs the whole setup again.
                isInitSuccess = false;
                isReady = false;
            }
        }

        // 1. 获取实例
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(HomeActivity.this);
        mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");

        if (isOnline) {
            // 设置鉴权
            AuthInfo authInfo = mSpeechSynthesizer.auth(ttsMode);
            if (!authInfo.isSuccess()) {
                Log.e("HomeActivity", "initBaiduMSC: \u6388\u6743\u5931\u8d25\uff01" + authInfo.getTtsError().getDetailMessage());
                isInitSuccess = false;
                isReady = false;
            }
            // 离线合成模型文件
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEXT_FILENAME);
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, MODEL_FILENAME);
        }

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0"); // 设置发声的人声音
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "15"); // 设置合成的音量
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5"); // 设置合成的语速
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5"); // 设置合成的语调

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);
        // Speech plays on the ring stream, so the ring volume controls how loud it is.
        mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_RING);
        mSpeechSynthesizer.setStereoVolume(1.0f, 1.0f);
        // A result of 0 is the only success case. Only success sets both flags and stops the retry
        // timer.
        int result = mSpeechSynthesizer.initTts(ttsMode);
        if (result != 0) {
            SyslogUtil.logE("\u97f3\u9884\u8b66\u521d\u59cb\u5316\u5931\u8d25\uff01result:" + result);
            Log.e("HomeActivity", "initBaiduMSC: \u8bed\u97f3\u9884\u8b66\u521d\u59cb\u5316\u5931\u8d25\uff01result:" + result);
            isInitSuccess = false;
            isReady = false;
        } else {
            Log.e("HomeActivity", "initBaiduMSC: \u8bed\u97f3\u9884\u8b66\u521d\u59cb\u5316\u6210\u529f\uff01");
            SyslogUtil.logI("\u767e\u5ea6\u4e91\u8bed\u97f3\u63d2\u4ef6\u521d\u59cb\u5316\u6210\u529f\uff01");
            isInitSuccess = true;
            isReady = true;
            stopBaiduMSCTimer();
        }

    }

    @Override
    public void detail(LeaveInfo.LeaveModel model) {
        // A null leave record is ignored and no dialog is shown.
        if(model != null){
            showLeaveDetailDialog(model);
        }
    }

    private BaiduMSCTimerTask baiduTimerTask;
    private Timer baiduTimer;

    /**
     * Cancels the timer and clears both references, so the next start builds a fresh Timer and
     * task.
     */
    public void stopBaiduMSCTimer(){
        if (baiduTimer != null && baiduTimerTask != null) {
            baiduTimer.cancel();
            baiduTimer = null;
            baiduTimerTask = null;
        }
    }

    /**
     * The task runs at once and then every 2000 ms.
     */
    public void startBaiduMSCTimer(){
        if (baiduTimer != null && baiduTimerTask != null) {
            baiduTimer.schedule(baiduTimerTask, 0, 2000);
        } else {
            baiduTimerTask = new BaiduMSCTimerTask();
            baiduTimer = new Timer();
            baiduTimer.schedule(baiduTimerTask, 0, 2000);
        }
    }

    ACache mACache;
    private List<GateInfoModel.GateInfoItem> mGateInfoItems = new ArrayList<>();
    private List<UserInfoModel> mQuickUserDatas = new ArrayList<>();
    private List<UserInfoModel> mAllUserData = new ArrayList<>();
    private AlarmView.AlarmViewMoreListener mAlarmViewMoreListener;
    @BindView(R.id.view_alarm)
    AlarmView alarmView;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    @BindView(R.id.recyclerView_quick)
    RecyclerView mRecyclerViewQuick;
    private HomePresenter mPresenter;
    QuickAdapter mQuickAdapter;
    GateAdapter mGateAdapter;
    private boolean isInitSuccess = false;
    int i = 0;

    /**
     * Clears each gate's user list, leaving the gate entries themselves in place.
     */
    private void getInitGateHeadData() {
        for(GateInfoModel.GateInfoItem m:mGateInfoItems){
            m.mUserInfoModels = new ArrayList<>();
        }
        mGateAdapter.setData(mGateInfoItems);
    }

    private void updateQuick(int realColumnCount) {
        mQuickAdapter = new QuickAdapter(HomeActivity.this);
        // Quick-list column count, using integer division. For example, a 1920-pixel screen with
        // realColumnCount 3 gives (1920 - 150 - 720) / 230 = 4 columns.
        int i = (ScreenUtil.getScreenWidth() - 150 - realColumnCount* 240)/(230);
        mRecyclerViewQuick.setLayoutManager(new WrapContentGridLayoutManager(HomeActivity.this,i));
        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(HomeActivity.this, LinearLayout.VERTICAL,ScreenUtil.dip2px(HomeActivity.this,10),getResources().getColor(R.color.main_title_bg));
        mRecyclerViewQuick.addItemDecoration(recyclerViewDivider);
        mRecyclerViewQuick.setAdapter(mQuickAdapter);
        // Building the quick list also starts both background cache loads.
        getOldData();
        getOldLossCardData();
    }

    private List<LossCardModel> mLossCardModels = new ArrayList<>();
    private void getOldLossCardData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These keys use the "com.welnoto.alarm.main.MainActivity" prefix, not this class
                // name, so they must match whatever wrote that cache. Null entries are skipped,
                // and the rest are stored newest first. Only mLossCardModels is filled; no view is
                // refreshed here.
                String sizeStr = mACache.getAsString("com.welnoto.alarm.main.MainActivity" + "_SIZE_LOST_CARD_KEY");
                Log.e("HomeActivity", "getOldLostCardData(): size:"+sizeStr );
                SyslogUtil.logI("\u83b7\u53d6\u539f\u672c\u62a5\u8b66\u5668\u91cc\u9762\u7684\u5361\u6302\u5931\u6570\u636e\uff1asize:"+sizeStr);
                if(TextUtils.isEmpty(sizeStr)) sizeStr = "";
                int size;
                if(TextUtils.isEmpty(sizeStr) || (size = Integer.valueOf(sizeStr)) == 0 ){
                    SyslogUtil.logI("\u83b7\u53d6\u6302\u5931\u5361\u6570\u636e\uff1a\u56e0\u4e3a size \u4e3a 0\uff0c\u6240\u4ee5\u65e0\u9700\u83b7\u53d6\u6570\u636e\uff01");
                    return;
                }

                for (int i = 0 ; i < size ; i ++){
                    LossCardModel model = (LossCardModel)mACache.getAsObject("com.welnoto.alarm.main.MainActivity" + "_CACHE_LOST_CARD_KEY" + i);
                    if(model != null){
                        mLossCardModels.add(0,model);
                        Log.e("HomeActivity", "run: mLostCardModels:key:"+"com.welnoto.alarm.main.MainActivity"+"_CACHE_LOST_CARD_KEY"+i+",value:"+mLossCardModels.toString());
                    }
                }
                SyslogUtil.logI("\u83b7\u53d6\u539f\u672c\u7684\u62a5\u8b66\u6570\u636e\u6210\u529f\uff01"+mLossCardModels.toString());

            }
        }).start();
    }


    @OnClick({R.id.btn_reset_pin, R.id.tv_quick_way,
            R.id.btn_camera, R.id.btn_attendance,R.id.btn_visitor,
            R.id.btn_locked, R.id.btn_swing_card, R.id.btn_visitor_record,
            R.id.btn_loss_card_record,
            R.id.btn_title, R.id.btn_skin,
            R.id.btn_msc_control,R.id.btn_test})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_reset_pin:
                SyslogUtil.logI("\u7528\u6237\u70b9\u51fb\u4e86\u4fee\u6539Pin\u7801\uff01");
                //修改pin码
                startActivity(new Intent(this, RevisePinActivity.class));
                break;
            case R.id.tv_quick_way:
                mRecyclerViewQuick.scrollToPosition(0);
                break;

            case R.id.btn_skin:
                SyslogUtil.logI("\u7528\u6237\u70b9\u51fb\u4e86[\u66f4\u6362\u76ae\u80a4] \u6309\u94ae!");
                showSkinDialog();
                break;
            case R.id.btn_locked:
                SyslogUtil.logI("\u7528\u6237\u70b9\u51fb\u4e86[\u5c4f\u5e55\u9501\u5b9a] \u6309\u94ae!");
                home2Splash();
                break;
            case R.id.btn_msc_control:
                SyslogUtil.logI("\u7528\u6237\u70b9\u51fb\u4e86[\u8bed\u97f3\u63a7\u5236] \u6309\u94ae!");
                showMSCcontrolDialog();
                break;
            case R.id.btn_camera:
                SyslogUtil.logI("\u7528\u6237\u70b9\u51fb\u4e86[\u6444\u50cf\u5934] \u6309\u94ae!");
                mPresenter.getCameraList(273);
                break;
            case R.id.btn_swing_card:
                // Card lookup sets isVisitorCard before the dialog opens, while visitor
                // registration passes true to the same dialog.
                SyslogUtil.logI("\u7528\u6237\u70b9\u51fb\u4e86\u300c\u5237\u5361\u67e5\u8be2\u300d\u6309\u94ae\uff01");
                isVisitorCard = true;
                showCardAlarmDialog(false);
                break;
            case R.id.btn_visitor:
                //访客登记
                SyslogUtil.logI("\u7528\u6237\u70b9\u51fb\u4e86\u300c\u8bbf\u5ba2\u767b\u8bb0\u300d\u6309\u94ae\uff01");
                showCardAlarmDialog(true);
                break;
            case R.id.btn_attendance:
                //考勤
                SyslogUtil.logI("\u7528\u6237\u70b9\u51fb\u4e86\u300c\u8003\u52e4\u300d\u6309\u94ae\uff01");
                showAttendanceDialog(0,0L);
                break;
            case R.id.btn_visitor_record:
                //访客记录
                SyslogUtil.logI("\u7528\u6237\u70b9\u51fb\u4e86\u300c\u8bbf\u5ba2\u8bb0\u5f55\u300d\u6309\u94ae\uff01");
                showVisitorRecordDialog();
                break;
            case R.id.btn_loss_card_record:
                //挂失记录
                SyslogUtil.logI("\u7528\u6237\u70b9\u51fb\u4e86\u300c\u6302\u5931\u8bb0\u5f55\u300d\u6309\u94ae\uff01");
                showLossCardRecordDialog();
                break;
            case R.id.btn_title:
                handleSelect();
                break;
            case R.id.btn_test:
                // Sends a broadcast with action "net.ischool.isus.command" and an "args" bundle
                // whose type is "console_notify".
                Intent intent = new Intent();
                intent.setAction("net.ischool.isus.command");
                Bundle data = new Bundle();
                data.putString("type", "console_notify");
                intent.putExtra("args", data);
                sendBroadcast(intent);
                break;
        }
    }


    private void showMSCcontrolDialog() {

        SyslogUtil.logI("\u663e\u793a\u300c\u8bed\u97f3\u63a7\u5236\u300d\u5bf9\u8bdd\u6846\uff01");

        final Dialog dialog = new Dialog(HomeActivity.this, R.style.DialogNoBg);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // The size and gravity are applied after show(). If the dialog has no window, the method
        // returns and leaves the dialog shown with no content.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) getResources().getDimension(R.dimen.x650_for_classbadge);
        lp.height = (int) getResources().getDimension(R.dimen.x310_for_classbadge);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_msc_control, null, false);
        window.setContentView(view);

        SkinCompatSwitchButton switch_normal = view.findViewById(R.id.switch_normal);
        // The saved state is pushed to the switch only when it is true; when it is false, the
        // switch keeps the state it was inflated with.
        if (switchNormal) {
            switch_normal.setState(switchNormal);
        }
        switch_normal.setSwitchListener(new SwitchButton.SwitchListener() {
            @Override
            public void stateCallback(boolean state) {
                // Each toggle is saved under "config_switch_normal" and also kept in the field, so
                // the next time the dialog opens it shows the same state.
                SharedPreferencesHelper.getInstance().put("config_switch_normal", state);
                switchNormal = state;
            }
        });

        SkinCompatSwitchButton switch_exception = view.findViewById(R.id.switch_exception);
        if (switchException) {
            switch_exception.setState(switchException);
        }
        switch_exception.setSwitchListener(new SwitchButton.SwitchListener() {
            @Override
            public void stateCallback(boolean state) {
                // Saved under "config_switch_exception" and mirrored into switchException in the
                // same way.
                SharedPreferencesHelper.getInstance().put("config_switch_exception", state);
                switchException = state;
            }
        });

        View close = view.findViewById(R.id.img_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
