package com.welnoto.gate.category.home;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zr.addressselector.model.SchoolType;
import com.welnoto.gate.GlideApp;
import com.welnoto.gate.R;
import com.welnoto.gate.base.PadBaseTopActivity;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.LossCardModel;
import com.welnoto.gate.model.TeacherModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.reciever.NetworkConnectChangedReceiver;
import com.welnoto.gate.util.ACache;
import com.welnoto.gate.util.OfflineResource;
import com.welnoto.gate.util.SharedPreferencesHelper;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.view.padalarm.PadAlarmView;
import com.welnoto.gate.view.wheel.WheelView;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import net.ischool.isus.ISUS;
import net.ischool.isus.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */

public class PadHomeLegacyActivity extends PadBaseTopActivity implements HomeContract.View, PadAlarmView.AlarmViewMoreListener, PadMoreRecordAdapter.PadMoreRecordAdapterListener {
    private static final int VOICE_TYPE_ALARM = 0; // 报警信息
    private static final int VOICE_TYPE_LOSS_CARD = 1; // 卡片丢失信息
    private static Timer mBackTimer;
    private static final String TAG = "PadHomeLegacyActivity";
    /**
     * Set once when the battery first reaches LOW_BATTERY and never cleared here.
     */
    private boolean isAlerdyLowBattery = false;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;


    @BindView(R.id.rl_content)
    RelativeLayout mLayoutContent;
    @BindView(R.id.ll_alarm)
    LinearLayout mLayoutAlarm;
    private static long mLastActionTime;
    @BindView(R.id.tv_schoolname)
    TextView mSchoolName;
    @BindView(R.id.iv_schoolicon)
    ImageView mSchoolIcon;
    @BindView(R.id.view_alarm)
    PadAlarmView alarmView;
    private boolean isIndependent = false;
    private boolean isQuick = false;

    private boolean hasGate = false;
    Timer mTimer;
    // 播放语音和文件保存与读取有关
    private static final int sMaxLens = 2;
    private static String TEMP_DIR = "/sdcard/baiduTTS";
    private static String TEXT_FILENAME = TEMP_DIR + "/bd_etts_text.dat";//合成的文本
    private static String MODEL_FILENAME = TEMP_DIR + "/bd_etts_speech_male.dat";//标准发音人。
    /**
     * 替换成自己申请的appId、appKey、secretKey。
     */
    private static final String APP_ID = "YOUR_APP_ID";

    private static final String API_KEY = "YOUR_API_KEY";

    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    // TtsMode.ONLINE 纯在线
    private TtsMode ttsMode = TtsMode.ONLINE;

    OfflineResource offlineResource;
    SpeechSynthesizer mSpeechSynthesizer;
    private boolean hasPermit = false;
    public static final int IS_NEW_API = 1;


    String mPakName;

    private static final String SIZE_KEY = "com.welnoto.gate.category.home.HomeActivity_SIZE_KEY";
    private static final String CACHE_KEY = "com.welnoto.gate.category.home.HomeActivity_CACHE_KEY";
    private static final String SIZE_LOST_CARD_KEY = "com.welnoto.alarm.main.MainActivity_SIZE_LOST_CARD_KEY";
    private static final String CACHE_LOST_CARD_KEY = "com.welnoto.alarm.main.MainActivity_CACHE_LOST_CARD_KEY";
    ACache mACache;
    boolean isReady;
    SchoolType mSchoolType;

    /**
     * 适配器
     */
    GateAdapter mGateAdapter;
    QuickAdapter mQuickAdapter;
    VisitorRecordAdapter visitorAdapter;
    private int idReaderType = 0;

    /**
     * All of these lists are kept newest-first, since new items are inserted at index 0.
     */
    private List<GateInfoModel.GateInfoItem> mGateInfoItems = new ArrayList<>();
    private List<UserInfoModel> mQuickUserDatas = new ArrayList<>();
    /**
     * 所有的用户信息
     */
    private List<UserInfoModel> mAllUserData = new ArrayList<>();

    NetworkConnectChangedReceiver mReceiver = new NetworkConnectChangedReceiver();
    TextView btnVisitorBefore, btnVisitorNext;
    TextView tvTimeStart, tvTimeEnd;
    TextView visitorTvAvatar;
    TextView visitorTvSelect;
    ImageView ivAvatar;
    ImageView visitorIvAvatar;
    Dialog visitorRecordDialog;
    Bitmap bitmap;
    String cardNum;
    String teacherName;
    protected Uri tempUri;
    File mAttendanceFile;
    long mAttendanceGid;
    int mAttendanceType;
    long mAttendanceUid;
    File visitorFile;
    String visitorIdNum;
    String visitorName;
    String visitorStartTime;
    String visitorEndTime;
    private static final int SPECIAL_SIZE = 273;
    private static final String EVENT_TIMEBASED = "timebased";
    private static final String EVENT_EXIT = "exit";
    private static final String EVENT_ENTERY = "entry";
    private static final String EVENT_CLOSE = "close";
    private static final String EVENT_BYPASS = "bypass";
    private static final String EVENT_SUSPICIOUS = "suspicious";
    private static final String EVENT_DUPLEX = "duplex";
    private static final String EVNET_ARRIVE = "arrive";
    private static final int GET_TIME_MSG_CODE_STATUS = 0x1001;
    private static final int INVSIDCARD_TIME_MSG_CODE = 0x1009;

    private static final int LOW_BATTERY = 20;
    private TimeHandler mBackHandler;
    /**
     * Scrolls both lists back to the first item when the back timer fires. Lists that are null are
     * skipped.
     */
    private class TimeHandler extends Handler {
        private RecyclerView viewPager;
        private RecyclerView recyclerView;

        private TimeHandler(RecyclerView viewPager, RecyclerView recyclerView) {
            this.viewPager = viewPager;
            this.recyclerView = recyclerView;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_TIME_MSG_CODE_STATUS:
                    // The timer is stopped before scrolling so it does not fire again for the same
                    // reset.
                    stopTimer();
                    if (viewPager != null) viewPager.scrollToPosition(0);
                    if (recyclerView != null) recyclerView.scrollToPosition(0);
                    break;
            }
        }
    }

    /**
     * One header adapter and one list per independent gate, both keyed by tunnel_id.
     */
    LongSparseArray<GateHeadAdapter> mGateHeadAdapterLongSparseArray = new LongSparseArray<>();
    LongSparseArray<RecyclerView> mRecyclerViewLongSparseArray = new LongSparseArray<>();
    WheelView mins;
    WheelView hour;

    private HomePresenter mPresenter;

    Dialog lossCardDialog;

    long startTime = 0, endTime = 0;
    boolean doubleFlag = true;
    private BroadcastReceiver mISUSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: 收到了广播");
            String action = intent.getAction();
            // Only the ISUS command action is handled. The type in the "args" bundle selects
            // alarm, visitor or loss-card handling.
            if (TextUtils.equals(action, "net.ischool.isus.command")) {
                Bundle args = intent.getBundleExtra("args");
                String type = args.getString("type");
                if (TextUtils.equals(type, "console_notify")) {
                    String content = args.getString("content");
                    SyslogUtil.logI("闸机预警收到了推送广播，content:" + content);
                    Log.e(TAG, "闸机预警收到了推送广播，content:" + content);
                    Gson gson = new Gson();
                    UserInfoModel userInfoModel = gson.fromJson(content, UserInfoModel.class);
                    String nowTime = TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
                    // The time shown is the local receive time, which overwrites any time in the
                    // pushed content.
                    userInfoModel.time = nowTime;
                    if (userInfoModel.alert) {
                        // Stop any speech in progress so the new alert is spoken at once instead
                        // of waiting behind the old one.
                        if (voiceIsPlaying) {
                            Log.d(TAG, "停止正在播放的语音");
                            mSpeechSynthesizer.stop();
                        }
                        // Both branches leave exactly one element, so only the latest alert is
                        // queued for speech and older queued alerts are dropped.
                        if (voiceInfos.size() == 0) {
                            voiceInfos.add(userInfoModel);
                        } else {
                            voiceInfos.clear();
                            voiceInfos.add(userInfoModel);
                        }
                        isVisitor = false;
                        startNewLogicSecond(VOICE_TYPE_ALARM);
                    }
                    boolean isHasIndependentGate = false;
                    for (GateInfoModel.GateInfoItem item :
                            mGateInfoItems) {
                        // The alert goes to the first independent gate whose tunnel_id matches.
                        // Both sparse arrays must hold an entry for that tunnel_id, otherwise get
                        // returns null here.
                        if (item.tunnel_id == userInfoModel.tunnel_id && item.independent) {
                            isHasIndependentGate = true;
                            item.mUserInfoModels.add(0, userInfoModel);
                            mGateHeadAdapterLongSparseArray.get(item.tunnel_id).insertData(0, userInfoModel);
                            mRecyclerViewLongSparseArray.get(item.tunnel_id).scrollToPosition(0);
                            break;
                        }
                    }
                    // Alerts from tunnels with no independent gate go to the shared alarm view
                    // instead.
                    if (!isHasIndependentGate) {
                        mQuickUserDatas.add(0, userInfoModel);
                        alarmView.setAlarmData(mQuickUserDatas, userInfoModel, mAlarmViewMoreListener);
                    }
                    mAllUserData.add(0, userInfoModel);
                    int size = mAllUserData.size() - 1;
                    // The list is newest-first, but cache slots are numbered in arrival order, so
                    // the newest alert gets the highest index. For example, the third alert sets
                    // SIZE_KEY to "3" and is stored under CACHE_KEY + "2". Both keys get the same
                    // lifetime value.
                    mACache.put(SIZE_KEY, mAllUserData.size() + "", 8640000);
                    mACache.put(CACHE_KEY + size, ((Serializable) mAllUserData.get(0)), 8640000);
                    Log.e(TAG, "onReceive: 最后存的size：" + mQuickUserDatas.size());
                } else if (TextUtils.equals(type, "visitor_notify")) {
                    String content = args.getString("content");
                    SyslogUtil.logI("闸机控制收到了收到了推送广播，type:visitor_notify,content:" + content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // The content must be JSON with an idNumber field. If it is missing or
                        // malformed, a JSONException is thrown, which is only logged, and no
                        // dialog is shown.
                        String idNumber = jsonObject.getString("idNumber");
                        showVisitorStatusDialog(idNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SyslogUtil.logE("解析visitor_notify类型数据失败！" + e.getMessage());
                    }
                } else if (TextUtils.equals(type, "lostcard_notify")) {
                    String content = args.getString("content");
                    SyslogUtil.logI("ISUS：用户收到了卡片挂失推送，json：" + content);
                    Log.e(TAG, "ISUS：用户收到了卡片挂失推送，json：" + content);
                    Gson gson = new Gson();
                    LossCardModel lossCardModel = gson.fromJson(content, LossCardModel.class);
                    // Both branches restart the miss timer and show the dialog. A dialog that is
                    // already showing is dismissed first, so only one loss-card dialog is visible.
                    if (lossCardDialog != null && lossCardDialog.isShowing()) {
                        lossCardDialog.dismiss();
                        startMissTime();
                        showLossCardDialog(lossCardModel);
                    } else {
                        startMissTime();
                        showLossCardDialog(lossCardModel);
                    }
                    // Unlike alarms, loss-card speech entries accumulate rather than replacing the
                    // queue.
                    voiceLossCards.add(lossCardModel);
                    startNewLogicSecond(VOICE_TYPE_LOSS_CARD);
                    mLossCardModels.add(0, lossCardModel);
                    // Same slot scheme as the alarm cache: the newest card is stored at index
                    // count - 1 under the lost-card keys.
                    int size = mLossCardModels.size() - 1;
                    mACache.put(SIZE_LOST_CARD_KEY, mLossCardModels.size() + "", 8640000);
                    mACache.put(CACHE_LOST_CARD_KEY + size, ((Serializable) mLossCardModels.get(0)), 8640000);
                    Log.e(TAG, "卡片丢失: 最后存的size：" + mLossCardModels.size());
                } else {
                    Log.e(TAG, "onReceive: 本条推送信息type错误：" + args.toString());
                    SyslogUtil.logN("ISUS推送的消息type错误，本次type为：" + args.getString("type"));
                    SyslogUtil.logN("本条错误信息详情为：" + args.toString());
                }
            }
        }
    };
    private PadAlarmView.AlarmViewMoreListener mAlarmViewMoreListener;
    /**
     * Holds at most one alert, because each new alert replaces the previous one.
     */
    List<UserInfoModel> voiceInfos = new ArrayList<>();
    List<LossCardModel> voiceLossCards = new ArrayList<>();
    MediaPlayer mPlayer;
    boolean voiceIsPlaying = false;

    // 身份证读卡数据缓冲区
    private byte[] name = new byte[32];
    private byte[] sex = new byte[6];
    private byte[] birth = new byte[18];
    private byte[] nation = new byte[12];
    private byte[] address = new byte[72];
    private byte[] Department = new byte[32];
    private byte[] IDNo = new byte[38];
    private byte[] EffectDate = new byte[18];
    private byte[] ExpireDate = new byte[18];
    private byte[] ErrMsg = new byte[20];
    private byte[] BmpFile = new byte[38556];
    boolean isAttendance = false;
    boolean isNewAttendance = false;
    int visitorPageIndex = 1;
    int visitorPageSize = 10;
    boolean isEndPage = false;
    long mTeacherUid = -1;
    List<TeacherModel> contacts = new ArrayList<>();
    boolean isFromPass = false;
    boolean isVisitor = false;
    private List<LossCardModel> mLossCardModels = new ArrayList<>();

    int i = 0;

    // 电量低于 LOW_BATTERY 百分比时提示一次
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 0);
            // A zero or missing scale would divide by zero, so such broadcasts are ignored.
            if (scale <= 0) {
                return;
            }
            // Float division, then truncation. For example, level 41 with scale 200 gives 20.5,
            // which becomes 20 and is at or below LOW_BATTERY, so the tip is shown.
            int percent = (int) ((float) level / scale * 100);
            // The flag is only ever set to true in this code, so the tip appears at most once for
            // this activity instance.
            if (percent <= LOW_BATTERY && !isAlerdyLowBattery) {
                electricityTipDialog();
                isAlerdyLowBattery = true;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        Log.e(TAG, "getLayoutId");
        return R.layout.activity_pad_home_legacy;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        SharedPreferencesHelper.getInstance().put("config_first_code", 0);
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        wifiFilter.addAction("android.net.wifi.STATE_CHANGE");
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on every resume and unregistered in onPause, so the two calls stay paired.
        registerReceiver(mReceiver, wifiFilter);
        mReceiver.setNetContentListener(new NetworkConnectChangedReceiver.NetContentListener() {
            @Override
            public void netContent(boolean state) {
                // The centre title text is shown only while the network is down.
                if (state) {
                    Log.e(TAG, "netContent: 网络连接");
                    mTitleView.setTvCenterVisiblity(View.GONE);
                } else {
                    Log.e(TAG, "netContent: 网络未连接");
                    mTitleView.setTvCenterVisiblity(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        // Must match the registerReceiver in onResume. Unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The cache and presenter are created before the receivers are registered, because
        // incoming pushes write to mACache.
        mACache = ACache.get(this);
        mPresenter = new HomePresenter(this);
        ISUS.Companion.getInstance().startService();
        SyslogUtil.logI("进入到应用主页面，启动统一推送框架ISUS！");
        Log.e(TAG, "进入到应用主页面，启动统一推送框架ISUS！");
        // Registered as not exported, so only broadcasts from within the app reach mISUSReceiver.
        ContextCompat.registerReceiver(this, mISUSReceiver, new IntentFilter("net.ischool.isus.command"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // BATTERY_CHANGED is a sticky broadcast, so the receiver fires right after registration
        // with the current level.
        registerReceiver(mBatteryReceiver,new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        mGateAdapter = new GateAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mGateAdapter);
        mPlayer = MediaPlayer.create(this, R.raw.alarm3);
        mPresenter.getGuardVisitorPermit();
        mPresenter.consoleGetTunnels();
        if (!TextUtils.isEmpty(PreferenceManager.Companion.getInstance().getSchoolName())) {
            mSchoolName.setText(PreferenceManager.Companion.getInstance().getSchoolName());
        }
        if (!TextUtils.isEmpty(PreferenceManager.Companion.getInstance().getSchoolLogo())) {
            GlideApp.with(this).load(PreferenceManager.Companion.getInstance().getSchoolLogo()).circleCrop()
                    .placeholder(R.mipmap.icon_grade).into(mSchoolIcon);
        }
        // This listener is passed to setAlarmData by console_notify, so it is null for any alert
        // that arrives before this line runs.
        mAlarmViewMoreListener = this;
        final RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE
        ).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                initBaiduMSC();
            }
        });
    }

}
