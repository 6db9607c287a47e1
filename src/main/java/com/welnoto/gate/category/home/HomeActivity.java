package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.google.gson.Gson;
import com.hdos.usbdevice.HdosUsbDeviceLib;
import com.hikvision.dmb.SwingCardCallback;
import com.cymevex.publiciddevice.publicSecurityIDCardLib;
import com.zr.addressselector.model.SchoolType;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.base.IPresentation;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.LossCardModel;
import com.welnoto.gate.model.TeacherModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.reciever.NetworkConnectChangedReceiver;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.serialport.SerialPortUtil;
import com.welnoto.gate.util.ACache;
import com.welnoto.gate.util.OfflineResource;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.ListEmptyView;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;
import com.welnoto.gate.view.wheel.WheelView;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseTopActivity implements HomeContract.View, CameraView.ReloadCameraListListener, AlarmView.AlarmViewMoreListener, AttendView.AttendViewListener, MoreRecordAdapter.MoreRecordAdapterListener, CardSettingsView.CardSettingsListener, LeaveAdapter.LeaveDetailListener, SerialPortListener {


    /**
     * 倒计时 用于无操作返回到主页面
     */
    private static Timer mBackTimer;
    private static final int GET_TIME_MSG_CODE_STATUS = 0x1001;
    private static long mLastActionTime;
    private static int mType;
    private static Disposable mDisposable;

    @Override
    protected int getLayoutId() {
        Log.e(TAG, "getLayoutId");
        return R.layout.activity_home;
    }
    private static final String TAG = "HomeActivity";
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_CARD_SETTINGS = 1;

    @BindView(R.id.rl_content)
    RelativeLayout mLayoutContent;
    @BindView(R.id.btn_locked)
    LinearLayout mLockLayout;
    @BindView(R.id.btn_title)
    RelativeLayout mBtnTitle;
    @BindView(R.id.view_alarm)
    AlarmView alarmView;
    @BindView(R.id.ll_alarm)
    LinearLayout mLayoutAlarm;
    @BindView(R.id.view_attend)
    AttendView attendView;
    @BindView(R.id.view_camera)
    CameraView cameraView;
    @BindView(R.id.view_card_settings)
    CardSettingsView mCardSettingsView;

    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;

    @BindView(R.id.ll_right_content)
    LinearLayout mRightContent;
    @BindView(R.id.tv_quick_way)
    TextView mTvQuickWay;
    @BindView(R.id.et_ic_content)
    EditText mIcContent;
    @BindView(R.id.img_select_icon)
    ImageView mIcon;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.recyclerView_quick)
    RecyclerView mRecyclerViewQuick;
    @BindView(R.id.iv_schoolicon)
    ImageView mSchoolIcon;
    @BindView(R.id.tv_schoolname)
    TextView mSchoolName;
    @BindView(R.id.tv_title)
    TextView mTitle;
    private HomePresenter mPresenter;
    QuickAdapter mQuickAdapter;
    GateAdapter mGateAdapter;
    private static final int sMaxLens = 2;

    Timer mTimer;
    private TimeHandler mBackHandler;
    private static final String CACHE_KEY = "com.welnoto.gate.category.home.HomeActivity" + "_CACHE_KEY";
    private static final String CACHE_LOST_CARD_KEY = "com.welnoto.alarm.main.MainActivity" + "_CACHE_LOST_CARD_KEY";
    private static final String SIZE_KEY = "com.welnoto.gate.category.home.HomeActivity" + "_SIZE_KEY";
    private static final String SIZE_LOST_CARD_KEY = "com.welnoto.alarm.main.MainActivity" + "_SIZE_LOST_CARD_KEY";
    ACache mACache;
    public static final String CONFIG_SWITCH_NORMAL = "config_switch_normal";
    public static final String CONFIG_SWITCH_EXCEPTION = "config_switch_exception";
    private AlarmView.AlarmViewMoreListener mAlarmViewMoreListener;
    private IPresentation presentation;
    Dialog cardAlarmDialog;
    public static final int IS_NEW_API = 1;
    private boolean switchNormal = false;
    private boolean switchException = false;
    /**
     * 是否是访客卡
     */
    private boolean isVisitorCard = false;
    /**
     * 当前的事件 入 出 双 旁路 自动判断
     */
    public static final String EVENT_TIMEBASED = "timebased";
    public static final String EVENT_DUPLEX = "duplex";
    public static final String EVENT_ENTERY = "entry";
    public static final String EVENT_EXIT = "exit";
    public static final String EVENT_BYPASS = "bypass";
    public static final String EVENT_AUTO = "";
    public static final String EVENT_SUSPICIOUS = "suspicious";
    public static final String EVNET_ARRIVE = "arrive";
    public static final String EVENT_CLOSE = "close";
    public static final String MODEL_ASSIST = "assist";
    private StringBuilder cardBuilder = new StringBuilder();
    private HdosUsbDeviceLib usbDeviceLib;
    private publicSecurityIDCardLib iDCardDevice;
    /**
     * 串口 读卡
     */
    private SerialPortUtil serialPortUtil;
    private boolean isSerialInit = false;
    private SwingCardCallback hkCardReader = new SwingCardCallback.Stub() {
        @Override
        public void getInfo(final String card) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (card != null) {
                        String[] strings = card.split(":");
                        if (strings.length > 1) {
                            try {
                                String cardNum16 = Long.toHexString(Long.parseLong(strings[1]));
                                cardNum = "D5D6" + addZeroForNum(cardNum16.toUpperCase(), 8);
                                SyslogUtil.logI("读IC卡成功！卡号为：" + cardNum);
                                Log.e(TAG, "读IC卡成功！卡号为：" + cardNum);
                                ToastUtil.show(cardNum);
                                if (cardAlarmDialog != null && cardAlarmDialog.isShowing()) {
                                    cardAlarmDialog.dismiss();
                                }
                                if (isVisitorCard || mType == TYPE_CARD_SETTINGS) {
                                    getUserUidAsync(cardNum);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    };
    private String cardNum;
    private boolean isIndependent = false;
    private boolean isQuick = false;
    private boolean hasGate = false;
    OfflineResource offlineResource;
    private static String TEMP_DIR = "/sdcard/baiduTTS";
    private static String TEXT_FILENAME = TEMP_DIR + "/" + "bd_etts_text.dat";
    private static String MODEL_FILENAME =
            TEMP_DIR + "/" + "bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0.0_20170512.dat";
    private TtsMode ttsMode = TtsMode.MIX;
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    SpeechSynthesizer mSpeechSynthesizer;
    MediaPlayer mPlayer;
    private String model;
    String mPakName;
    SchoolType mSchoolType;
    boolean isReady;
    protected Uri tempUri;
    private boolean hasPermit = false;
    private int idReaderType = 0;
    /**
     * dialog
     */

    ImageView ivAvatar;
    TextView tvTimeStart;
    TextView tvTimeEnd;
    WheelView hour;
    WheelView mins;
    Bitmap bitmap;
    private String pkName;
    String teacherName;
    Dialog lossCardDialog;
    Dialog visitorRecordDialog;
    VisitorRecordAdapter visitorAdapter;
    TextView btnVisitorBefore;
    TextView btnVisitorNext;
    ImageView visitorIvAvatar;
    TextView visitorTvAvatar;
    LinearLayout visitorLayoutSelect;
    TextView visitorTvSelect;
    File visitorFile;
    String visitorName;
    String visitorIdNum;
    String visitorStartTime;
    String visitorEndTime;
    private List<GateInfoModel.GateInfoItem> mGateInfoItems = new ArrayList<>();
    private List<UserInfoModel> mQuickUserDatas = new ArrayList<>();
    private List<UserInfoModel> mAllUserData = new ArrayList<>();

    NetworkConnectChangedReceiver mReceiver = new NetworkConnectChangedReceiver();
    private Timer baiduTimer;
    private BaiduMSCTimerTask baiduTimerTask;
    private InvsIdCardHandler mInvsHandler;
    private static final int INVSIDCARD_TIME_MSG_CODE = 0x1009;
    private Timer mInvsTimer;
    private boolean isInitSuccess = false;
    boolean isWhite = false;
    boolean readIdCardNow = false;
    boolean readOurCardNow = false;
    private static final int LOCK_SCREEN_TIME = 180;
    private String tunnelSwipeDire = EVENT_ENTERY;
    long startTime = 0, endTime = 0;
    private static final int SPECIAL_SIZE = 273;
    boolean doubleFlag = true;
    LongSparseArray<GateHeadAdapter> mGateHeadAdapterLongSparseArray = new LongSparseArray<>();
    LongSparseArray<RecyclerView> mRecyclerViewLongSparseArray = new LongSparseArray<>();
    private BroadcastReceiver mISUSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: 收到了广播");
            if (TextUtils.equals(intent.getAction(), "net.ischool.isus.command")) {
                Bundle bundle = intent.getBundleExtra("args");
                String type = bundle.getString("type");
                if (TextUtils.equals(type, "console_notify")) {
                    String content = bundle.getString("content");
                    SyslogUtil.logI("闸机预警收到了推送广播，content:" + content);
                    Log.e(TAG, "闸机预警收到了推送广播，content:" + content);
                    UserInfoModel userInfoModel = new Gson().fromJson(content, UserInfoModel.class);
                    if (userInfoModel.ts == 0) {
                        userInfoModel.time = TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
                    } else {
                        userInfoModel.time = TimeUtil.mills2String(userInfoModel.ts);
                    }
                    if (voiceIsPlaying) {
                        Log.d(TAG, "停止正在播放的语音");
                        mSpeechSynthesizer.stop();
                    }

                    if (voiceInfos.size() == 0) {
                        voiceInfos.add(userInfoModel);
                    } else {
                        voiceInfos.clear();
                        voiceInfos.add(userInfoModel);
                    }
                    isVisitor = false;
                    startNewLogicSecond(0);



                    // only an independent tunnel with the same id takes the record; otherwise it goes to the quick list
                    boolean flag = true;
                    for (GateInfoModel.GateInfoItem item : mGateInfoItems
                    ) {
                        if (item.tunnel_id == userInfoModel.tunnel_id) {
                            if (item.independent) {
                                flag = false;
                                item.mUserInfoModels.add(0, userInfoModel);
                                mGateHeadAdapterLongSparseArray.get(item.tunnel_id).insertData(0, userInfoModel);
                                mRecyclerViewLongSparseArray.get(item.tunnel_id).scrollToPosition(0);
                                break;
                            }
                        }
                    }
                    if (flag) {
                        mQuickUserDatas.add(0, userInfoModel);
                        alarmView.setAlarmData(mQuickUserDatas, userInfoModel, mAlarmViewMoreListener);
                        mEmptyView.setEmptyViewType(0);
                    }

                    mAllUserData.add(0, userInfoModel);
                    if (presentation != null) {
                        presentation.showNotificationInfo(mAllUserData, userInfoModel);
                        presentation.showLockScreen(false);
                        setLockScreen();
                    }

                    int position = mAllUserData.size() - 1;

                    mACache.put(SIZE_KEY, "" + mAllUserData.size(), 86400 * 100);
                    mACache.put(CACHE_KEY + position, (Serializable) mAllUserData.get(0), 86400 * 100);


                    Log.e(TAG, "onReceive: 最后存的size：" + mQuickUserDatas.size());
                } else if (TextUtils.equals(type, "visitor_notify")) {
                    String content = bundle.getString("content");
                    SyslogUtil.logI("闸机控制收到了收到了推送广播，type:visitor_notify,content:" + content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        String idNumber = jsonObject.getString("idNumber");
                        showVisitorStatusDialog(idNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SyslogUtil.logE("解析visitor_notify类型数据失败！" + e.getMessage());
                    }
                } else if (TextUtils.equals(type, "lostcard_notify")) {
                    //丢卡提示
                    String content = bundle.getString("content");
                    SyslogUtil.logI("ISUS：用户收到了卡片挂失推送，json：" + content);
                    Log.e(TAG, "ISUS：用户收到了卡片挂失推送，json：" + content);
                    LossCardModel lossCardModel = new Gson().fromJson(content, LossCardModel.class);
                    if (lossCardDialog != null && lossCardDialog.isShowing()) {
                        lossCardDialog.dismiss();
                        startMissTime();
                        showLossCardDialog(lossCardModel);
                    } else {
                        startMissTime();
                        showLossCardDialog(lossCardModel);
                    }
                    voiceLossCards.add(lossCardModel);
                    startNewLogicSecond(1);
                    mLossCardModels.add(0, lossCardModel);
                    int position = mLossCardModels.size() - 1;
                    mACache.put(SIZE_LOST_CARD_KEY, "" + mLossCardModels.size(), 86400 * 100);
                    mACache.put(CACHE_LOST_CARD_KEY + position, (Serializable) mLossCardModels.get(0), 86400 * 100);

                    Log.e(TAG, "卡片丢失: 最后存的size：" + mLossCardModels.size());
                } else {
                    Log.e(TAG, "onReceive: 本条推送信息type错误：" + bundle.toString());
                    SyslogUtil.logN("ISUS推送的消息type错误，本次type为：" + bundle.getString("type"));
                    SyslogUtil.logN("本条错误信息详情为：" + bundle.toString());
                }


            }
        }
    };


    private static final int VOICE_TYPE_ALARM = 0;
    private static final int VOICE_TYPE_LOSS_CARD = 1;

    List<UserInfoModel> voiceInfos = new ArrayList<>();
    List<LossCardModel> voiceLossCards = new ArrayList<>();
    boolean voiceIsPlaying = false;

    // buffers filled by the ID card reader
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

    /**
     * 查看考勤
     */
    File mAttendanceFile;
    long mAttendanceGid;
    int mAttendanceType;
    long mAttendanceUid;
    boolean isAttendance = false;
    boolean isNewAttendance = false;
    Dialog leaveDialog = null;
    Dialog leaveDetailDialog = null;
    int visitorPageIndex = 1;
    int visitorPageSize = 10;
    boolean isEndPage = false;
    long mTeacherUid = -1L;
    List<TeacherModel> contacts = new ArrayList<>();
    boolean isFromPass = false;
    boolean isVisitor = false;
    private List<LossCardModel> mLossCardModels = new ArrayList<>();
    int i = 0;

    private class BaiduMSCTimerTask extends TimerTask {

        @Override
        public void run() {

            if (isInitSuccess) {
                return;
            }
            initBaiduMSC();
        }
    }

    private class InvsIdCardHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == INVSIDCARD_TIME_MSG_CODE) {
                handleInvsIdCard();
            }
        }
    }

    private class TimeHandler extends Handler {
        private RecyclerView viewPager;
        private RecyclerView recyclerView;

        private TimeHandler(RecyclerView viewPager, RecyclerView recyclerView) {
            this.viewPager = viewPager;
            this.recyclerView = recyclerView;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_TIME_MSG_CODE_STATUS) {
                stopTimer();

                if (viewPager != null) {
                    viewPager.scrollToPosition(0);
                }
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }
        }
    }



}
