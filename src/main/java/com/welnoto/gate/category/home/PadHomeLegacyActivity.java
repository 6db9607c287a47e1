/*
 * Runs the tablet home screen of a gate console. It builds gate cards from the tunnel list the
 * presenter returns, and takes ISUS push broadcasts for alerts, visitor updates and lost cards
 * into per-gate lists, the alarm view and dialogs. Alerts and lost-card records are kept
 * newest-first in memory and copied into ACache under indexed keys, which getOldData and
 * getOldLossCardData read back after each tunnel load. Spoken notices go through a
 * SpeechSynthesizer that initBaiduMSC sets up on a worker thread; isReady gates speech, and the
 * listener installed by startNewLogicSecond plays queued items one after another. Visitor
 * registration, approval and record paging, manual attendance entry and gate direction changes are
 * dialog flows that call AppService and pass their subscriptions to addDisposable. Receivers
 * registered in init are released in onDestroy, and the network receiver is paired between
 * onResume and onPause.
 */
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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import net.ischool.isus.ISUS;
import net.ischool.isus.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import butterknife.OnClick;
import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nanchen.compresshelper.CompressHelper;
import com.nanchen.wavesidebar.FirstLetterUtil;
import com.nanchen.wavesidebar.WaveSideBarView;
import com.welnoto.gate.App;
import com.welnoto.gate.AppService;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.base.adapter.ListenerWithPosition;
import com.welnoto.gate.base.adapter.RecyclerViewDivider;
import com.welnoto.gate.category.splash.SplashActivity;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.model.CameraModel;
import com.welnoto.gate.model.CardModel;
import com.welnoto.gate.model.ClassModel;
import com.welnoto.gate.model.Schoolinfo;
import com.welnoto.gate.model.StudentListModel;
import com.welnoto.gate.model.TunnelModel;
import com.welnoto.gate.model.VisitorModel;
import com.welnoto.gate.model.VisitorRecordModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.util.AttachHelper;
import com.welnoto.gate.util.PhotoUtil;
import com.welnoto.gate.util.ScreenUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.CircleImageView;
import com.welnoto.gate.view.ListEmptyView;
import com.welnoto.gate.view.WrapContentLinearLayoutManager;
import com.welnoto.gate.view.camera.CameraDialog;
import com.welnoto.gate.view.wheel.NumericWheelAdapter;
import com.zr.addressselector.AddressSelector;
import com.zr.addressselector.listener.OnAddressSelectedListener;
import com.zr.addressselector.model.Grade;
import com.zr.addressselector.model.Student;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Collator;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;


public class PadHomeLegacyActivity extends PadBaseTopActivity implements HomeContract.View, PadAlarmView.AlarmViewMoreListener, PadMoreRecordAdapter.PadMoreRecordAdapterListener {
    /**
     * Voice-type codes passed to startNewLogicSecond and startNewVoiceLogicSecond. They choose
     * between speaking the queued alert's message and speaking the fixed lost-card phrase for the
     * next queued card.
     */
    private static final int VOICE_TYPE_ALARM = 0; // 报警信息
    private static final int VOICE_TYPE_LOSS_CARD = 1; // 卡片丢失信息
    //定时器
    private static Timer mBackTimer;
    private static final String TAG = "PadHomeLegacyActivity";
    /**
     * Set after the first low-battery dialog and never cleared, so the battery receiver shows the
     * tip at most once for the life of this activity instance, however long the level stays low.
     */
    private boolean hasBeenLowBattery = false;
    /**
     * Horizontal list of gate cards driven by mGateAdapter; init gives it a horizontal
     * LinearLayoutManager, and each card hosts its own nested record list.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;


    @BindView(R.id.rl_content)
    RelativeLayout mLayoutContent;
    @BindView(R.id.ll_alarm)
    LinearLayout mLayoutAlarm;
    //上次点击屏幕时间
    private static long mLastActionTime;
    @BindView(R.id.tv_schoolname)
    TextView mSchoolName;
    @BindView(R.id.iv_schoolicon)
    ImageView mSchoolIcon;
    // 报警视图
    @BindView(R.id.view_alarm)
    PadAlarmView alarmView;
    // 是否为独立闸机
    private boolean isIndependent = false;
    // 是否为快速通道
    private boolean isQuick = false;

    private boolean hasGate = false;
    // 挂失卡对话框自动关闭的timer
    Timer mTimer;
    // 播放语音和文件保存与读取有关
    private static final int sMaxLens = 2;
    /**
     * These model file paths are passed to the synthesizer only when ttsMode is MIX; with the
     * ONLINE mode set below, initBaiduMSC never reads them.
     */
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
    // 设置初始化为在线或离线或离在线融合
    private TtsMode ttsMode = TtsMode.ONLINE;

    // 离线资源文件
    OfflineResource offlineResource;
    // 声音预警
    // 语音合成客户端
    SpeechSynthesizer mSpeechSynthesizer;
    // 是否有使用权
    private boolean hasPermit = false;
    public static final int IS_NEW_API = 1;


    String mPakName;

    /**
     * Cache keys for alert history. SIZE_KEY holds the record count as a string, and CACHE_KEY
     * followed by an index holds one UserInfoModel. getOldData and produAlarmDate spell the same
     * strings out literally, so a change here must be made there as well.
     */
    private static final String SIZE_KEY = "com.welnoto.gate.category.home.HomeActivity_SIZE_KEY";
    private static final String CACHE_KEY = "com.welnoto.gate.category.home.HomeActivity_CACHE_KEY";
    /**
     * Same scheme for lost-card records. getOldLossCardData builds these exact strings by
     * concatenation, so the constants and those literals have to stay equal or cached cards stop
     * loading.
     */
    private static final String SIZE_LOST_CARD_KEY = "com.welnoto.alarm.main.MainActivity_SIZE_LOST_CARD_KEY";
    private static final String CACHE_LOST_CARD_KEY = "com.welnoto.alarm.main.MainActivity_CACHE_LOST_CARD_KEY";
    // 数据源
    // 缓存数据
    // 缓存
    ACache mACache;
    // 语音预警是否可用
    boolean isReady;
    // 考勤学校对象
    SchoolType mSchoolType;

    /**
     * 适配器
     */
    // 闸机适配器
    GateAdapter mGateAdapter;
    QuickAdapter mQuickAdapter;
    // 访客适配器
    VisitorRecordAdapter visitorAdapter;
    private int idReaderType = 0;

    /**
     * All of these lists are kept newest-first, since new items are inserted at index 0.
     */
    // 设备适配器的数据
    // 闸机列表
    // 所有通道数据
    private List<GateInfoModel.GateInfoItem> mGateInfoItems = new ArrayList<>();
    // 快速进入的数据
    private List<UserInfoModel> mQuickUserDatas = new ArrayList<>();
    /**
     * 所有的用户信息
     */
    // 全部的数据
    // 所有预警数据
    private List<UserInfoModel> mAllUserData = new ArrayList<>();

    /**
     * Built once with the activity. onResume registers it and sets its listener, and onPause
     * unregisters it, so it only reports network changes while this screen is in the foreground.
     */
    NetworkConnectChangedReceiver mReceiver = new NetworkConnectChangedReceiver();
    // 上一页按钮
    // 下一页按钮
    TextView btnVisitorBefore, btnVisitorNext;
    /**
     * Start and end labels of the visitor form. They are fields so that showSelectTimeDialog can
     * rewrite them after the picker closes.
     */
    TextView tvTimeStart, tvTimeEnd;
    TextView visitorTvAvatar;
    TextView visitorTvSelect;
    // 尝试以类字段保存。
    ImageView ivAvatar;
    /**
     * Avatar view of the open visitor form. onActivityResult puts the camera photo here when no
     * attendance dialog is active, and showVisitorDialog nulls it before inflating a new form.
     */
    ImageView visitorIvAvatar;
    // 访客记录对话框
    Dialog visitorRecordDialog;
    /**
     * Optional photo. When it is non-null, showVisitorDialog shows it and writes it to a JPEG
     * through bitmap2File, so the form starts with a photo and visitorFile is already set.
     */
    Bitmap bitmap;
    // 卡号
    String cardNum;
    String teacherName;
    /**
     * Uri returned by PhotoUtil.camera. onActivityResult ignores any camera result while it is
     * still null.
     */
    protected Uri tempUri;
    // 考勤的文件
    // 考勤照片
    File mAttendanceFile;
    // 考勤班级ID
    long mAttendanceGid;
    // 考勤类型
    int mAttendanceType;
    // 考勤学生ID
    long mAttendanceUid;
    // 访客的文件
    File visitorFile;
    /**
     * Identity of the visitor for the form and for checkInOut; the commit button refuses to submit
     * while either value is empty.
     */
    String visitorIdNum;
    String visitorName;
    // 申请开始时间
    String visitorStartTime;
    // 申请结束时间
    String visitorEndTime;
    /**
     * Index value that getCameraList must receive before it opens the camera dialog.
     */
    private static final int SPECIAL_SIZE = 273;
    /**
     * Direction names. The same literals appear in direct2Status and in the confirm handler of
     * setStatusNew, which convert between them and status codes 1 to 6.
     */
    private static final String EVENT_TIMEBASED = "timebased";
    private static final String EVENT_EXIT = "exit";
    private static final String EVENT_ENTERY = "entry";
    private static final String EVENT_CLOSE = "close";
    private static final String EVENT_BYPASS = "bypass";
    private static final String EVENT_SUSPICIOUS = "suspicious";
    private static final String EVENT_DUPLEX = "duplex";
    private static final String EVNET_ARRIVE = "arrive";
    /**
     * The message code TimeHandler reacts to; MyTimerTask sends it once the lists have been idle
     * for more than 10 seconds.
     */
    private static final int GET_TIME_MSG_CODE_STATUS = 0x1001;
    private static final int INVSIDCARD_TIME_MSG_CODE = 0x1009;

    /**
     * Battery percentage at or below which the one-time tip appears: level 19 of scale 100 gives
     * 19 and triggers it, while 21 does not.
     */
    private static final int LOW_BATTERY = 20;
    /**
     * Handler that scrolls lists back to the top. startBackTask creates it and keeps it, so its
     * recycler views are the ones passed by the call that built it.
     */
    private TimeHandler mBackHandler;

    /**
     * Both arrays map a tunnel_id to the adapter and RecyclerView of the gate card bound last for
     * that tunnel. GateAdapter.convert fills them, and the ISUS receiver uses them to insert a new
     * alert at the top without rebinding the whole card.
     */
    LongSparseArray<GateHeadAdapter> mGateHeadAdapterLongSparseArray = new LongSparseArray<>();
    LongSparseArray<RecyclerView> mRecyclerViewLongSparseArray = new LongSparseArray<>();
    /**
     * Wheel pickers of the time dialog. showSelectTimeDialog assigns them from the inflated layout
     * before initHour and initMins set their ranges.
     */
    WheelView mins;
    // ---------------------------------------访客选择时间弹框----------------------------------------
    WheelView hour;

    /**
     * Created in init before any request is made; its results come back through the
     * HomeContract.View methods further down.
     */
    private HomePresenter mPresenter;

    /**
     * The lost-card dialog shown last. The close button and the 10-second task from startMissTime
     * both read this field when they run, so they act on whichever dialog it holds at that moment.
     */
    Dialog lossCardDialog;
    CameraDialog mCameraDialog;

    // 记录点击更多记录双击的时间
    /**
     * Used by the "more" dialog's record title. Each GateHeadAdapter keeps its own pair.
     */
    long startTime = 0, endTime = 0;
    /**
     * Double-press state for the record title in the more dialog. True means the next press starts
     * a new pair; false means a first press is waiting.
     */
    boolean doubleFlag = true;
    /**
     * Handles ISUS command broadcasts and dispatches on the type string in the args bundle.
     * console_notify adds an alert record, visitor_notify opens the visitor status dialog, and
     * lostcard_notify shows, speaks and records a lost card. It is registered in init and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mISUSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: 收到了广播");
            String action = intent.getAction();
            // Only the ISUS command action is acted on; every other action passes through with
            // nothing done.
            if (TextUtils.equals(action, "net.ischool.isus.command")) {
                Bundle args = intent.getBundleExtra("args");
                String type = args.getString("type");
                if (TextUtils.equals(type, "console_notify")) {
                    String content = args.getString("content");
                    SyslogUtil.logI("闸机预警收到了推送广播，content:" + content);
                    Log.e(TAG, "闸机预警收到了推送广播，content:" + content);
                    Gson gson = new Gson();
                    UserInfoModel userInfoModel = gson.fromJson(content, UserInfoModel.class);
                    // The receive time, formatted as yyyy-MM-dd HH:mm:ss, overwrites the time
                    // field of the parsed record; the big-image caption later shows this value.
                    String nowTime = TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
                    userInfoModel.time = nowTime;
                    // Only records with alert set are spoken. Speech already in progress is
                    // stopped first, so a new alert cuts off the previous one instead of waiting
                    // behind it.
                    if (userInfoModel.alert) {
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
                        // isVisitor is cleared so that the finish callback of the listener
                        // installed next is allowed to go on to the next queued item.
                        isVisitor = false;
                        startNewLogicSecond(VOICE_TYPE_ALARM);
                    }
                    boolean isHasIndependentGate = false;
                    for (GateInfoModel.GateInfoItem item :
                            mGateInfoItems) {
                        // The alert goes to the first independent gate whose tunnel_id matches.
                        // A gate card not bound yet has no sparse-array entries; it shows the record
                        // from mUserInfoModels when it binds.
                        if (item.tunnel_id == userInfoModel.tunnel_id && item.independent) {
                            isHasIndependentGate = true;
                            item.mUserInfoModels.add(0, userInfoModel);
                            if (mGateHeadAdapterLongSparseArray.get(item.tunnel_id) != null) {
                                mGateHeadAdapterLongSparseArray.get(item.tunnel_id).insertData(0, userInfoModel);
                                mRecyclerViewLongSparseArray.get(item.tunnel_id).scrollToPosition(0);
                            }
                            break;
                        }
                    }
                    // A record whose tunnel has no independent gate card goes to the quick list in
                    // the alarm view, newest first.
                    if (!isHasIndependentGate) {
                        mQuickUserDatas.add(0, userInfoModel);
                        alarmView.setAlarmData(mQuickUserDatas, userInfoModel, mAlarmViewMoreListener);
                    }
                    // The new record sits at list index 0 but is cached under the highest key
                    // index, one below the new count. After three alerts the keys end in 0, 1 and
                    // 2, with 2 the newest. getOldData reads from 0 upward and inserts each at the
                    // front, so the newest comes first again.
                    mAllUserData.add(0, userInfoModel);
                    int size = mAllUserData.size() - 1;
                    // The lifetime value 8640000 equals the 60*60*24*100 that produAlarmDate
                    // writes for the same keys.
                    mACache.put(SIZE_KEY, mAllUserData.size() + "", 8640000);
                    mACache.put(CACHE_KEY + size, mAllUserData.get(0), 8640000);
                    Log.e(TAG, "onReceive: 最后存的size：" + mQuickUserDatas.size());
                } else if (TextUtils.equals(type, "visitor_notify")) {
                    // The content must be JSON carrying idNumber. A parse failure is only logged,
                    // and no dialog opens.
                    String content = args.getString("content");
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
                    String content = args.getString("content");
                    SyslogUtil.logI("ISUS：用户收到了卡片挂失推送，json：" + content);
                    Log.e(TAG, "ISUS：用户收到了卡片挂失推送，json：" + content);
                    Gson gson = new Gson();
                    LossCardModel lossCardModel = gson.fromJson(content, LossCardModel.class);
                    // An open lost-card dialog is closed first and the 10-second countdown
                    // restarted, so only one such dialog is on screen, and it closes 10 seconds
                    // after the latest push.
                    if (lossCardDialog != null && lossCardDialog.isShowing()) {
                        lossCardDialog.dismiss();
                        // startMissTime runs before showLossCardDialog. That order works because
                        // the timer task reads lossCardDialog only when it fires 10 seconds later,
                        // when the new dialog is already assigned.
                        startMissTime();
                        showLossCardDialog(lossCardModel);
                    } else {
                        startMissTime();
                        showLossCardDialog(lossCardModel);
                    }
                    // Unlike alerts, lost cards queue up. Each push appends one, and the speech
                    // listener speaks the next card each time the previous speech finishes.
                    voiceLossCards.add(lossCardModel);
                    startNewLogicSecond(VOICE_TYPE_LOSS_CARD);
                    // Stored newest-first in memory and under the highest index in the cache,
                    // using the same scheme as alerts but the lost-card keys.
                    mLossCardModels.add(0, lossCardModel);
                    int size = mLossCardModels.size() - 1;
                    mACache.put(SIZE_LOST_CARD_KEY, mLossCardModels.size() + "", 8640000);
                    mACache.put(CACHE_LOST_CARD_KEY + size, mLossCardModels.get(0), 8640000);
                    Log.e(TAG, "卡片丢失: 最后存的size：" + mLossCardModels.size());
                } else {
                    // Unknown types are only logged, locally and through SyslogUtil, with the full
                    // bundle for diagnosis.
                    Log.e(TAG, "onReceive: 本条推送信息type错误：" + args.toString());
                    SyslogUtil.logN("ISUS推送的消息type错误，本次type为：" + args.getString("type"));
                    SyslogUtil.logN("本条错误信息详情为：" + args.toString());
                }
            }
        }
    };
    /**
     * Set to this activity in init and passed to the alarm view with every data update, so its
     * more buttons call back into this class.
     */
    private PadAlarmView.AlarmViewMoreListener mAlarmViewMoreListener;
    /**
     * Holds at most one alert, because each new alert replaces the previous one.
     */
    // 语音列表
    List<UserInfoModel> voiceInfos = new ArrayList<>();
    /**
     * Lost cards waiting to be spoken; each call of startNewVoiceLogicSecond with the lost-card
     * type removes one entry.
     */
    List<LossCardModel> voiceLossCards = new ArrayList<>();
    /**
     * Alert tone created from a raw resource in init and released in onDestroy. startNewVoiceLogic
     * plays it for A-type records; MediaPlayer.create returns null when the resource can't be
     * prepared, which the null checks elsewhere guard against.
     */
    MediaPlayer mPlayer;
    // 是否正在播报语音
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
    // 考勤对话框，true：打开，false：关闭
    boolean isAttendance = false;
    boolean isNewAttendance = false;
    // 访客的页面索引，默认第一页
    int visitorPageIndex = 1;
    /**
     * Page size of the visitor record list; a reply shorter than this marks the last page.
     */
    int visitorPageSize = 10;
    // 判断页面是否是末页
    boolean isEndPage = false;
    /**
     * -1 means no host teacher has been chosen. The visitor form refuses to submit until
     * showVisitorSelectDialog stores a real uid.
     */
    long mTeacherUid = -1;
    /**
     * Teacher list shown by ContactsAdapter. The teacher request replaces its contents and sorts
     * them before the adapter is notified.
     */
    List<TeacherModel> contacts = new ArrayList<>();
    // 是否在验证时点击了同意按钮
    boolean isFromPass = false;
    // 是否为访客
    boolean isVisitor = false;
    /**
     * Lost-card history, newest first, filled from the cache by getOldLossCardData and by pushes;
     * the record dialog lists it.
     */
    private List<LossCardModel> mLossCardModels = new ArrayList<>();

    /**
     * Counter appended to the sample username by produAlarmDate, so each generated record has a
     * distinct name.
     */
    int sampleCount = 0;

    // 电量低于 LOW_BATTERY 百分比时提示一次
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the level and scale extras of the battery broadcast. Both default to 0 when an
            // extra is missing.
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 0);
            // A scale of 0 or less can't give a percentage, so such broadcasts are ignored.
            if (scale <= 0) {
                return;
            }
            // Float division before scaling keeps the fraction until the cast: level 37 of scale
            // 200 gives 18.5, which is cut to 18.
            int percent = (int) ((float) level / scale * 100);
            if (percent <= LOW_BATTERY && !hasBeenLowBattery) {
                electricityTipDialog();
                hasBeenLowBattery = true;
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
        // Resets config_first_code to 0 every time the screen returns; home2Splash sets it to 1
        // just before starting SplashActivity.
        SharedPreferencesHelper.getInstance().put("config_first_code", 0);
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        wifiFilter.addAction("android.net.wifi.STATE_CHANGE");
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The listener is attached again on every resume. It hides the title's center text while
        // connected and shows it while offline.
        registerReceiver(mReceiver, wifiFilter);
        mReceiver.setNetContentListener(new NetworkConnectChangedReceiver.NetContentListener() {
            @Override
            public void netContent(boolean state) {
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
        // Pairs with the registration in onResume, so the receiver is never left registered while
        // the screen is paused.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Setup order matters: the cache and presenter exist before the push receiver is
        // registered, because the receiver writes to mACache as soon as a broadcast arrives.
        // Tunnel loading then ends in consoleGetTunnels, which builds the gate cards and reloads
        // cached history.
        super.init(savedInstanceState);
        mACache = ACache.get(this);
        mPresenter = new HomePresenter(this);
        ISUS.Companion.getInstance().startService();
        SyslogUtil.logI("进入到应用主页面，启动统一推送框架ISUS！");
        Log.e(TAG, "进入到应用主页面，启动统一推送框架ISUS！");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from the ISUS receiver.
        ContextCompat.registerReceiver(this, mISUSReceiver, new IntentFilter("net.ischool.isus.command"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        registerReceiver(mBatteryReceiver,new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        mGateAdapter = new GateAdapter(this);
        // Gate cards scroll sideways, one card per gate item.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mGateAdapter);
        mPlayer = MediaPlayer.create(this, R.raw.alarm3);
        // The permit result comes back through setHasPermit and decides whether the visitor
        // dialogs offer pass and refuse buttons.
        mPresenter.getGuardVisitorPermit();
        mPresenter.consoleGetTunnels();
        if (!TextUtils.isEmpty(PreferenceManager.Companion.getInstance().getSchoolName())) {
            mSchoolName.setText(PreferenceManager.Companion.getInstance().getSchoolName());
        }
        if (!TextUtils.isEmpty(PreferenceManager.Companion.getInstance().getSchoolLogo())) {
            GlideApp.with(this).load(PreferenceManager.Companion.getInstance().getSchoolLogo()).circleCrop()
                    .placeholder(R.mipmap.icon_grade).into(mSchoolIcon);
        }
        mAlarmViewMoreListener = this;
        // The synthesizer is set up after the permission request completes. accept ignores the
        // grant flag, so initBaiduMSC runs whether or not every permission was granted.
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


    private void getOldData() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Reloads alert history from ACache on a worker thread. Each record goes to the
                // first gate item with a matching tunnel_id, otherwise to the quick list, and
                // always to mAllUserData. Callers run getInitGateHeadData first, so every gate
                // item has an empty list to add to.
                String s = mACache.getAsString("com.welnoto.gate.category.home.HomeActivity_SIZE_KEY");
                Log.e("PadHomeLegacyActivity", "getOldData(): size:" + s);
                // A missing or empty count means nothing was cached, and the thread returns before
                // any parsing.
                if (TextUtils.isEmpty(s)) {
                    s = "";
                }
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                int size = Integer.valueOf(s);
                if (size == 0) {
                    return;
                }


                for (int i = 0; i < size; i++) {                            // 遍历取出这些数据
                    UserInfoModel userInfoModel = (UserInfoModel) mACache.getAsObject("com.welnoto.gate.category.home.HomeActivity_CACHE_KEY" + i);

                    // Entries that read back as null are skipped, so a gap among the indexes does
                    // not end the loop.
                    if (userInfoModel == null) {
                        continue;
                    }
                    boolean isNeedNew = true;

                    for (GateInfoModel.GateInfoItem gateInfoItem : mGateInfoItems) {        // 遍历闸机， 找到合适的，并加进列表，若没有找到，则加进快速进入
                        if (gateInfoItem.tunnel_id == userInfoModel.tunnel_id) {// 如果闸口相等,添加进列表
                            gateInfoItem.mUserInfoModels.add(0, userInfoModel);
                            isNeedNew = false;
                            break;
                        }
                    }
                    if (isNeedNew) {
                        mQuickUserDatas.add(0, userInfoModel);
                    }
                    mAllUserData.add(0, userInfoModel);

                }

                // The adapters are refreshed once, on the UI thread, after the whole history has
                // been placed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGateAdapter.setData(mGateInfoItems);
                        alarmView.setAlarmData(mQuickUserDatas, mAlarmViewMoreListener);
                    }
                });
            }
        }).start();

    }





    private void initBaiduMSC() {                                           // 初始化百度云语音合成插件

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Configures the synthesizer on a worker thread and sets isReady to true only when
                // initTts returns 0. With ttsMode ONLINE, isMix is false, so the offline resource,
                // the auth check and the model files are skipped. Until this finishes
                // mSpeechSynthesizer may still be null, which is why startNewLogicSecond and
                // showVisitorVoice check it.
                boolean isMix = ttsMode.equals(TtsMode.MIX);    // 是否为离在线融合模式
                if (isMix) {                                                // 获取离线资源文件
                    try {
                        offlineResource = new OfflineResource(PadHomeLegacyActivity.this, "F");
                    } catch (IOException e) {                               // IO 流异常
                        e.printStackTrace();
                        Log.e("PadHomeLegacyActivity", "initBaiduMSC: 语音预警离线包初始化失败！");
                        // Toast 只能在主线程中显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PadHomeLegacyActivity.this, "语音预警离线包初始化失败！", Toast.LENGTH_LONG).show();
                            }
                        });
                        isReady = false;
                    }

                }

                //===============初始化===============

                mSpeechSynthesizer = SpeechSynthesizer.getInstance();       // 获取语音合成对象实例
                mSpeechSynthesizer.setContext(PadHomeLegacyActivity.this);  // 设置 Context
                mSpeechSynthesizer.setAppId("YOUR_BAIDU_APP_ID");           // 设置 appId
                mSpeechSynthesizer.setApiKey("YOUR_BAIDU_API_KEY"           // 设置 APIKEY
                        , "YOUR_BAIDU_SECRET_KEY");

                // 授权检测

                if (isMix) {
                    AuthInfo authInfo = mSpeechSynthesizer.auth(ttsMode);
                    if (!authInfo.isSuccess()) {
                        String errorMsg = authInfo.getTtsError().getDetailMessage();
                        Log.e("PadHomeLegacyActivity", "initBaiduMSC: 授权失败！" + errorMsg);
                        isReady = false;
                    }

                    // 合成初始化

                    mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEXT_FILENAME);  // 初始化 text 模型
                    mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, MODEL_FILENAME);// 初始化 speech 模型
                }

                // Parameters are passed as strings: speaker 0, volume 9, speed 5 and pitch 5.
                mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");            // 发音人
                mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");             // 设置合成的音量
                mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");              // 设置合成的语速
                mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");              // 设置合成的语调



                mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
                // Speech plays on the ring stream, so the device's ring volume controls how loud
                // it is.
                mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_RING);

                //===============初始化结束================

                // 加载发音人资源 和 合成数据
                int result = mSpeechSynthesizer.initTts(ttsMode);
                // A non-zero result leaves isReady false. Callers then skip their speak calls but
                // still remove the items they take from the queues.
                if (result != 0) {
                    SyslogUtil.logE("音预警初始化失败！result:" + result);
                    Log.e("PadHomeLegacyActivity", "initBaiduMSC: 语音预警初始化失败！result:" + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PadHomeLegacyActivity.this, "语音预警初始化失败！", Toast.LENGTH_LONG).show();
                        }
                    });
                    isReady = false;
                    return;
                }

                Log.e("PadHomeLegacyActivity", "initBaiduMSC: 语音预警初始化成功！");
                SyslogUtil.logI("百度云语音插件初始化成功！");

                isReady = true;
            }
        }).start();

    }

    private void getInitGateHeadData() {                                // 获取头部数据

        // Gives each gate item a fresh empty record list and rebinds. The cache reload that
        // follows then starts from empty lists, and a repeated tunnel load does not duplicate
        // records.
        for (GateInfoModel.GateInfoItem gateInfoItem : mGateInfoItems) {
            gateInfoItem.mUserInfoModels = new ArrayList<>();
        }
        mGateAdapter.setData(mGateInfoItems);
    }

    private void getOldLossCardData() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The concatenation equals SIZE_LOST_CARD_KEY, and the per-record keys below equal
                // CACHE_LOST_CARD_KEY plus the index.
                String size_lost_card = mACache.getAsString("com.welnoto.alarm.main.MainActivity" + "_SIZE_LOST_CARD_KEY");
                Log.e("PadHomeLegacyActivity", "getOldLostCardData(): size:" + size_lost_card);
                SyslogUtil.logI("获取原本报警器里面的卡挂失数据：size:" + size_lost_card);
                if (TextUtils.isEmpty(size_lost_card)) {
                    size_lost_card = "";
                }
                if (TextUtils.isEmpty(size_lost_card)) {
                    SyslogUtil.logI("获取挂失卡数据：因为 size 为 0，所以无需获取数据！");
                    return;
                }

                int size = Integer.valueOf(size_lost_card);
                if (size == 0) {
                    SyslogUtil.logI("获取挂失卡数据：因为 size 为 0，所以无需获取数据！");
                    return;
                }

                for (int i = 0; i < size; i++) {
                    LossCardModel lossCardModel = (LossCardModel) mACache.getAsObject("com.welnoto.alarm.main.MainActivity" + "_CACHE_LOST_CARD_KEY" + i);
                    if (lossCardModel != null) {
                        mLossCardModels.add(0, lossCardModel);
                        Log.e("PadHomeLegacyActivity", "run: mLostCardModels:key:com.welnoto.alarm.main.MainActivity"
                                + "_CACHE_LOST_CARD_KEY" + i + ",value:"
                                + mLossCardModels.toString());
                    }
                }
                SyslogUtil.logI("获取原本的报警数据成功！" + mLossCardModels.toString());

            }
        }).start();

    }


    private void home2Splash() {
        // Sets config_first_code to 1 before SplashActivity starts; onResume puts it back to 0
        // when this screen shows again.
        SharedPreferencesHelper.getInstance().put("config_first_code", 1);
        startActivity(new Intent(this, SplashActivity.class));
    }





    //==================添加查询用户的方法==================
    private void getUserUidAsync(String cardNumber) {

        // Looks up the user id for a card number and opens the more dialog for it. A uid of 0 in
        // the reply means no user matched and only produces a toast. Loading is shown on subscribe
        // and dismissed on both the success and error paths.
        Log.e("PadHomeLegacyActivity", "getUserUidAsync: cardNum:" + cardNumber);
        AppService.getInstance().getUidByCard(cardNumber)           // 获取用户信息
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .subscribe(new Observer<CardModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(CardModel cardModel) {
                        if (cardModel.uid != 0) {
                            SyslogUtil.logI("通过卡号获取学生UID成功，卡号：" + cardModel.cardNum + ",uid:" + cardModel.uid);
                            showMoreDialog(cardModel.uid);            // 弹出弹窗显示
                        } else {
                            SyslogUtil.logI("未找到卡号对应的用户ID，卡号：" + cardModel.cardNum);
                            Log.e("PadHomeLegacyActivity", "未找到卡号对应的用户ID，卡号：" + cardModel.cardNum);
                            ToastUtil.show("未找到卡号对应的用户ID，卡号：" + cardModel.cardNum);
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        SyslogUtil.logE("通过卡号获取学生UID失败：" + e.getMessage());
                        Log.e("PadHomeLegacyActivity", "onError:通过卡号获取学生UID失败：" + e.getMessage());
                        ToastUtil.show("通过卡号获取学生UID失败：" + e.getMessage());
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() { }
                });
    }


    private void takePicture() {                                        // 开始拍照
        // Asks for the camera permission and, if it is granted, starts the camera through
        // PhotoUtil, keeping the returned Uri in tempUri for onActivityResult. A denial only shows
        // a toast.
        new RxPermissions(this).request("android.permission.CAMERA").subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {     //权限允许
                    SyslogUtil.logI("开始调用相机！");                      // 日志
                    tempUri = PhotoUtil.camera(PadHomeLegacyActivity.this);
                } else {            //权限拒绝
                    SyslogUtil.logN("沒有得到打开相机的权限，提示用户！");
                    ToastUtil.show("必须允许打开相机权限，否则该功能将无法使用！");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1024 with RESULT_OK and a stored tempUri is handled; any other result
        // reaches the super call alone.
        if (requestCode == 1024 && resultCode == RESULT_OK && null != tempUri) {
            SyslogUtil.logI("相机拍照回调！是否是考勤拍照：" + isAttendance);
            Log.e("PadHomeLegacyActivity", "onActivityResult: 相机拍照回调！是否是考勤拍照：" + isAttendance);
            String path = PhotoUtil.getImageUrlFromActivityResult(this, tempUri);
            if (null != path) {
                File file = new File(path);

                // Where the photo goes depends on the flags and on which view is non-null:
                // attendance without a preview, attendance with a preview in ivAvatar, or the
                // visitor form. With isAttendance set but ivAvatar null and isNewAttendance clear,
                // nothing is stored and only an error is logged.
                if (isNewAttendance && isAttendance) {
                    mAttendanceFile = null;
                    mAttendanceFile = file;
                    isNewAttendance = false;
                } else if (!(null == ivAvatar) && isAttendance) {
                    mAttendanceFile = file;
                    ivAvatar.setImageBitmap(PhotoUtil.getScaleBitmap(this, path));
                } else if (!(null == visitorIvAvatar) && !isAttendance) {
                    // The visitor branch hides the placeholder text and replaces visitorFile,
                    // which the visitor commit later compresses and uploads.
                    visitorTvAvatar.setVisibility(View.GONE);
                    visitorFile = file;
                    visitorIvAvatar.setImageBitmap(PhotoUtil.getScaleBitmap(this, path));
                } else {
                    SyslogUtil.logE("ImageView 没有被初始化，请检查代码！");
                    Log.e("PadHomeLegacyActivity", "onActivityResult: ImageView 没有被初始化，请检查代码！");
                }

                SyslogUtil.logI("获取到的临时文件 File:" + file);
                Log.e("PadHomeLegacyActivity", "onActivityResult: 获取到的临时文件 File:" + file);
                SyslogUtil.logI("获取到的文件地址：" + path);
                Log.e("PadHomeLegacyActivity", "onActivityResult: 获取到的文件地址：" + path);

            } else {
                SyslogUtil.logE("拍照失败，未获取到照片地址，uri：" + tempUri);
                Log.e("PadHomeLegacyActivity", "onActivityResult: 拍照失败，未获取到照片地址，uri：" + tempUri);
            }
        }

    }

/**
 * 展示更多记录对话框
 */
private void showMoreDialog(final long uid) {
    // Shows one user's gate history and profile for uid. Two separate requests fill the record
    // list and the header, each showing loading on subscribe and dismissing it when it ends. The
    // attend button opens the attendance dialog in direct-camera mode for this uid, and it is
    // hidden if either request fails.
    SyslogUtil.logI("显示「更多」对话框！");
    final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
    Window window = dialog.getWindow();
    if (window == null) {
        return;
    }
    WindowManager.LayoutParams attributes = window.getAttributes();
    // Sizes are converted from dp, 900 by 550, so the dialog looks the same across screen
    // densities.
    attributes.width = ScreenUtil.dip2px(this, 900);
    attributes.height = ScreenUtil.dip2px(this, 550);
    window.setAttributes(attributes);
    window.setGravity(Gravity.CENTER);
    View view = LayoutInflater.from(this).inflate(R.layout.pad_dialog_detail, null, false);
    window.setContentView(view);
    view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SyslogUtil.logI("已关闭「更多」对话框！");
            dialog.dismiss();
        }
    });
    final RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
    final PadMoreRecordAdapter adapter = new PadMoreRecordAdapter(this, this);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new RecyclerViewDivider(this, 0, ScreenUtil.dip2px(this, 10),
            getResources().getColor(R.color.main_bg)));
    recyclerView.setAdapter(adapter);
    // 双击记录标题回到列表顶部
    view.findViewById(R.id.btn_record).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Presses come in pairs: the first stores startTime and the second compares. Presses
            // at 1000 and 1300 ms give 300 and scroll the list to the top; presses at 1000 and
            // 1500 ms give 500 and do nothing. These fields belong to the activity, so an unpaired
            // first press carries over to the next more dialog.
            if (doubleFlag) {
                startTime = System.currentTimeMillis();
                doubleFlag = false;
                return;
            }
            endTime = System.currentTimeMillis();
            doubleFlag = true;
            if (endTime - startTime <= 350) {
                recyclerView.scrollToPosition(0);
            }
        }
    });
    final TextView attend = view.findViewById(R.id.tv_attend);
    attend.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAttendanceDialog(1, uid);
        }
    });
    CircleImageView ivAvatar = view.findViewById(R.id.iv_avatar);
    final ImageView ivAvatarNew = view.findViewById(R.id.iv_avatar_new);
    final TextView tvName = view.findViewById(R.id.tv_name);
    final TextView tvClass = view.findViewById(R.id.tv_class);
    final TextView tvContact = view.findViewById(R.id.tv_contact);
    final TextView tvMessage = view.findViewById(R.id.tv_message);
    final ListEmptyView emptyView = view.findViewById(R.id.emptyView);
    // 获取进出校门记录
    AppService.getInstance().getUserTrack(uid).doOnSubscribe(new Consumer<Disposable>() {
        @Override
        public void accept(Disposable disposable) throws Exception {
            showLoading();
        }
    }).subscribe(new Observer<List<ActionModel.ActionItem>>() {
        @Override
        public void onSubscribe(Disposable d) {
            addDisposable(d);
        }

        @Override
        public void onNext(List<ActionModel.ActionItem> actionItems) {
            SyslogUtil.logI("获取出校门数据成功！" + actionItems.toString());
            adapter.setData(actionItems);
            // An empty reply switches the empty view to its no-data text; a non-empty reply leaves
            // it as inflated.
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
            attend.setVisibility(View.GONE);
            dismissLoading();
        }

        @Override
        public void onComplete() {
            dismissLoading();
        }
    });
    // 获取用户信息
    AppService.getInstance().getUserInfo(uid).doOnSubscribe(new Consumer<Disposable>() {
        @Override
        public void accept(Disposable disposable) throws Exception {
            showLoading();
        }
    }).subscribe(new Observer<UserInfoModel>() {
        @Override
        public void onSubscribe(Disposable d) {
            addDisposable(d);
        }

        @Override
        public void onNext(UserInfoModel userInfoModel) {
            Log.e("PadHomeLegacyActivity", "onNext: " + userInfoModel.info.self);
            Log.d("testc", "imageUrl:" + AttachHelper.getMlogoUrl(userInfoModel.avatar));
            // Glide is given the application context, so the load follows the application's
            // lifecycle rather than this dialog's.
            Glide.with(getApplicationContext())
                    .load(AttachHelper.getMlogoUrl(userInfoModel.avatar))
                    .apply(new RequestOptions().error(R.mipmap.avatar_1)
                            .placeholder(R.mipmap.avatar_1))
                    .into(ivAvatarNew);
            tvName.setText(userInfoModel.username);
            tvClass.setText("班级：" + userInfoModel.group);
            tvContact.setText("联系人：" + userInfoModel.info.contact);
            tvMessage.setText(userInfoModel.info.message);
        }

        @Override
        public void onError(Throwable e) {
            Log.e("PadHomeLegacyActivity", "onError: " + e.getMessage());
            ToastUtil.show("获取数据失败!" + e.getMessage());
            attend.setVisibility(View.GONE);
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
    dispose();

    ISUS.Companion.getInstance().stopService();

    // The two receivers unregistered here are the ones registered in init; the network receiver is
    // already handled by onPause.
    unregisterReceiver(mISUSReceiver);
    unregisterReceiver(mBatteryReceiver);
    if (mPlayer != null) {
        mPlayer.release();
    }

    SyslogUtil.logN("应用被关闭，推送已停止！");
    // Nulling the synthesizer after release makes the null checks in startNewLogicSecond and
    // showVisitorVoice return early from then on.
    if (mSpeechSynthesizer != null) {
        mSpeechSynthesizer.stop();
        mSpeechSynthesizer.release();
        mSpeechSynthesizer = null;
    }
    Log.e("PadHomeLegacyActivity", "onDestroy");
    super.onDestroy();
}

@Override
public void setHasPermit(boolean has) {
    // The visitor dialogs read this flag each time they open, so a change does not alter buttons
    // in a dialog that is already on screen.
    hasPermit = has;
}

@Override
public void showRequestLoading() {
    showLoading();
}

@Override
public void dismissRequestLoading() {
    dismissLoading();
}

@Override
public void getAllGateInfoSuccess(List<GateInfoModel.GateInfoItem> listData) {
    // Replaces the gate list with listData, treating null as empty, and sizes the alarm view by
    // the gate count. 1 to 7 gates set the size, and 3 or fewer also request cameras with the
    // count as index; 8 or more hide the view, and 0 sets size 0. For example, 5 gates set size 5
    // and request nothing. The history lists are then reset and reloaded.
    mGateInfoItems.clear();
    if (listData != null) {
        mGateInfoItems.addAll(listData);
    }
    // 获取摄像头信息
    if (mGateInfoItems.size() > 0 && mGateInfoItems.size() < 8) {
        alarmView.setGateSize(mGateInfoItems.size());
        if (mGateInfoItems.size() <= 3) {
            mPresenter.getCameraList(mGateInfoItems.size());
        }
    }
    if (mGateInfoItems.size() >= 8) {
        // 超过8
        alarmView.setVisibility(View.GONE);
    }
    if (mGateInfoItems.size() == 0) {
        alarmView.setGateSize(0);
    }

    getInitGateHeadData();

    getOldData();

    getOldLossCardData();
}

@Override
public void getSchool(Schoolinfo schoolinfo) {
    // Only logs the school id and name. The header text is set from PreferenceManager in init.
    if (schoolinfo != null) {
        String id = String.valueOf(schoolinfo.schoolid);
        String name = schoolinfo.schoolname;
        Log.e("PadHomeLegacyActivity", "学校信息-->id:" + id + ",name:" + name);
    }
}

@Override
public void getCameraList(List<CameraModel> cameraList, int index) {
    if (cameraList != null && cameraList.size() > 0) {
        // Only a non-empty list tagged with index SPECIAL_SIZE opens the camera dialog. Other index
        // values are dropped here.
        if (index == SPECIAL_SIZE) {
            // 展示列表
            showCameraDialog(cameraList);
        }
    }
}

/**
 * 根据通道列表生成闸机列表
 */
@Override
public void consoleGetTunnels(List<TunnelModel.TunnelItem> data) {
    // Builds gate cards from tunnels. Each status comes from the direct string, or 2 when it is
    // empty. Only independent tunnels become cards; a non-independent tunnel only sets isQuick,
    // and when it is the sole tunnel also isIndependent. A null list changes nothing, and an empty
    // list clears the gate list but leaves the adapter unchanged.
    if (data != null) {
        mGateInfoItems.clear();
        if (data.size() >= 1) {
            // 有闸机
            GateInfoModel.GateInfoItem g;
            for (int i = 0; i < data.size(); i++) {
                g = new GateInfoModel.GateInfoItem();
                g.tunnel_id = data.get(i).tunnel_id;
                g.name = data.get(i).name;
                g.type = data.get(i).type;
                g.direct = data.get(i).direct;
                g.independent = data.get(i).independent;
                g.hasGate = data.get(i).hasGate;
                g.timebasedDirect = data.get(i).timebasedDirect;
                if (!TextUtils.isEmpty(data.get(i).direct)) {
                    // direct2Status maps entry to 2, bypass to 1, duplex to 3, exit to 4, close to
                    // 5 and timebased to 6; any other string, such as arrive, gives 2.
                    g.status = direct2Status(data.get(i).direct);
                } else {
                    g.status = 2;
                }
                Log.e("PadHomeLegacyActivity", "tunnel_id:" + data.get(i).tunnel_id + ",status:" + g.status);
                if (g.independent) {
                    // 是独立闸机
                    isIndependent = true;
                    mGateInfoItems.add(g);
                } else {
                    // 是快速通道闸机
                    isQuick = true;
                    if (data.size() == 1) {
                        isIndependent = true;
                    }
                }
            }

            Log.e("PadHomeLegacyActivity", "闸机通道数量为:" + mGateInfoItems.size());

            // Lists are reset before the cache reload, so each record appears once per tunnel
            // load.
            getInitGateHeadData();

            getOldData();

            getOldLossCardData();
        } else {
            Log.e("PadHomeLegacyActivity", "无通道！");
        }
    }
}

@Override
public void moreCallback(long uid) {
    // Listener callback that opens the more dialog for the given uid.
    showMoreDialog(uid);
}

@Override
public void backFirst(RecyclerView recyclerView) {
    // Starts idle tracking for this one list. Once 10 seconds pass after the last tracked action,
    // the list is scrolled back to its first row.
    startBackTask(null, recyclerView);
}

/**
 * 点击列表item大图操作
 */
@Override
public void showBigImgDialog(ActionModel.ActionItem actionItem, String model) {
    // 展示大图
    showMoreDialogBigImg(actionItem, model);
}

private int direct2Status(String direct) {
    // Inverse of the direction switch in setStatusNew. Unknown strings give 2, the entry status. A
    // null direct would throw in the switch, which is why consoleGetTunnels checks for empty
    // first.
    int status = 2;
    switch (direct) {
        case "entry":
            status = 2;
            break;
        case "bypass":
            status = 1;
            break;
        case "duplex":
            status = 3;
            break;
        case "exit":
            status = 4;
            break;
        case "close":
            status = 5;
            break;
        case "timebased":
            status = 6;
            break;
        default:
            break;
    }
    return status;
}

@Override
public void moreCallback(ActionModel.ActionItem actionItem) {
    // Passes an empty model string, so the caption uses mtext with the formatted ts when both are
    // set.
    if (actionItem != null) {
        // 显示大图
        showMoreDialogBigImg(actionItem, "");
    }
}

/**
 * 展示大图对话框
 */
private void showMoreDialogBigImg(ActionModel.ActionItem actionItem, String model) {
    // Shows one record's image at full size with a caption. The bitmap is loaded first to read its
    // pixel size, the ImageView is sized to it, and the bitmap is then loaded into the view with
    // fitCenter. The caption is mtext plus the formatted ts when ts is non-zero, replaced by mtext
    // plus model when model is non-empty; GateHeadAdapter passes ts 0 and the record time.
    SyslogUtil.logI("显示「大图」对话框！");
    final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
    Window window = dialog.getWindow();
    if (window == null) {
        return;
    }
    window.setGravity(Gravity.CENTER);
    View view = LayoutInflater.from(this).inflate(R.layout.dialog_more_record_big_image, null, false);
    window.setContentView(view);
    final ImageView imageView = view.findViewById(R.id.iv_avatar);
    GlideApp.with(this)
            .asBitmap().load(actionItem.image).into(new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // The cast relies on iv_avatar sitting inside a LinearLayout in this dialog layout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            if (resource != null && params != null) {
                Log.d("PadHomeLegacyActivity", "attachment width:" + resource.getWidth() + ",height:" + resource.getHeight());
                params.width = resource.getWidth();
                params.height = resource.getHeight();
                params.setMargins(1, 1, 1, 1);
                imageView.setLayoutParams(params);
                imageView.setAdjustViewBounds(true);
                GlideApp.with(App.getAppContext())
                        .load(resource)
                        .placeholder(R.mipmap.default_square)
                        .fitCenter()
                        .into(imageView);
            }
        }
    });
    TextView contentView = view.findViewById(R.id.tv_content);
    if (!TextUtils.isEmpty(actionItem.mtext) && actionItem.ts != 0) {
        // 拼接字符串
        contentView.setText(actionItem.mtext + "   " + TimeUtil.mills2StringIschool(actionItem.ts));
    }
    if (!TextUtils.isEmpty(actionItem.mtext) && !TextUtils.isEmpty(model)) {
        contentView.setText(actionItem.mtext + "   " + model);
    }
    LinearLayout llExit = view.findViewById(R.id.ll_exit);
    llExit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SyslogUtil.logI("已关闭「大图」对话框！");
            dialog.dismiss();
        }
    });
}

/**
 * 设置文字显示几行，超过部分显示省略号
 */
private void setLines(final TextView tv, final int maxLens, final String content) {
    // The check waits for the next layout pass, when getLineCount is known, and the listener
    // removes itself after that one pass. Text laid out in more than maxLens lines is replaced by
    // an ellipsis followed by a tail of the text, cut at an offset taken from where line maxLens
    // ends; otherwise the text is set again as it is. If registering throws, the catch falls back
    // to a plain maxLines limit.
    try {

        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (tv.getLineCount() > maxLens) {
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLens - 1);
                    int length = content.length();
                    String newStr = "..." + tv.getText().subSequence(length - lineEndIndex, length);
                    tv.setText(newStr);
                } else {
                    tv.setText(tv.getText());
                }

                //布局完成后，及时要把监听在关闭，不然会一直调用
                tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    } catch (Exception e) {
        tv.setMaxLines(maxLens);
        tv.setText(tv.getText());
        e.printStackTrace();
    }
}

/**
 * 开启倒计时十秒钟自动取消展示
 */
private void startMissTime() {
    // Cancelling the previous timer first keeps a single countdown, so a dialog opened by a newer
    // push is not closed early by an older timer.
    if (mTimer != null) {
        mTimer.cancel();
        mTimer.purge();
        mTimer = null;
    }
    final Timer timer = mTimer = new Timer();
    // Runs once on the Timer's own thread after 10000 ms. lossCardDialog must be non-null by then.
    // The timer then cancels itself, not a newer one that a later call put in mTimer.
    mTimer.schedule(new TimerTask() {
        @Override
        public void run() {
            if (lossCardDialog.isShowing()) {
                lossCardDialog.dismiss();
            }
            timer.cancel();
            timer.purge();
        }
    }, 10000);
}

/**
 * 新逻辑
 */
private void startNewLogic() {
    // Older playback entry. While speech is playing it only installs a listener whose callbacks
    // are all empty. Otherwise it waits for a playing alert tone to complete before calling
    // startNewVoiceLogic, or calls it straight away when the tone is idle or absent.
    Log.e("PadHomeLegacyActivity", "startNewLogic: voiceIsPlaying:" + voiceIsPlaying);
    if (voiceIsPlaying) {
        mSpeechSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {
            @Override
            public void onSynthesizeStart(String s) {

            }

            @Override
            public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

            }

            @Override
            public void onSynthesizeFinish(String s) {

            }

            @Override
            public void onSpeechStart(String s) {

            }

            @Override
            public void onSpeechProgressChanged(String s, int i) {

            }

            @Override
            public void onSpeechFinish(String s) {

            }

            @Override
            public void onError(String s, SpeechError speechError) {

            }
        });
    } else {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    startNewVoiceLogic();
                }
            });
        } else {
            startNewVoiceLogic();
        }
    }
}

private void startNewLogicSecond(final int type) {
    // Installs a fresh listener for this voice type, then speaks the next queued item. Each time
    // speech finishes, the listener speaks the next item of the same type unless isVisitor is set.
    // Lost cards from several pushes therefore play one after another, while the one-slot alert
    // queue is empty after a single item. While the synthesizer does not exist yet, it returns and
    // the queue stays untouched.
    if (mSpeechSynthesizer == null) {
        return;
    }
    mSpeechSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {
        @Override
        public void onSynthesizeStart(String s) {
            Log.d("PadHomeLegacyActivity", "语音合成开始！");
        }

        @Override
        public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
        }

        @Override
        public void onSynthesizeFinish(String s) {
            Log.d("PadHomeLegacyActivity", "语音合成结束！");
        }

        @Override
        public void onSpeechStart(String s) {
            // voiceIsPlaying lets the ISUS receiver stop current speech before it queues a new
            // alert.
            voiceIsPlaying = true;
            SyslogUtil.logI("一段语音播报开始！");
            Log.d("PadHomeLegacyActivity", "一段语音播报开始！");
        }

        @Override
        public void onSpeechProgressChanged(String s, int i) {

        }

        @Override
        public void onSpeechFinish(String s) {
            voiceIsPlaying = false;
            SyslogUtil.logI("一段语音播报结束！");
            Log.d("PadHomeLegacyActivity", "一段语音播报结束！");
            // 如果是访客就不用播报第二段语音
            if (isVisitor) {
                return;
            }
            startNewVoiceLogicSecond(type);
        }

        @Override
        public void onError(String s, SpeechError speechError) {
            // An error clears the playing flag but does not move on; the remaining items wait for
            // the next call.
            voiceIsPlaying = false;
            Log.e("PadHomeLegacyActivity", "onError: 语音播放失败：" + speechError.description);
            SyslogUtil.logE("语音播放失败：" + speechError.description);
        }
    });
    startNewVoiceLogicSecond(type);
}

    private void startNewVoiceLogicSecond(int flag) {
        // Takes the head of the queue for flag and speaks it when isReady is true. The item is
        // removed even when isReady is false, so the queue does not grow while speech is
        // unavailable. Alarm items speak their message field, and lost-card items speak a fixed
        // phrase whichever card was removed.
        if (flag == VOICE_TYPE_ALARM) {
            Log.e("PadHomeLegacyActivity", "size:" + voiceInfos.size());
            if (voiceInfos.size() == 0) {
                return;
            }
            UserInfoModel currentModel = voiceInfos.get(0);

            voiceInfos.remove(0);
            Log.e("PadHomeLegacyActivity", "当前infoModel:" + currentModel.toString());
            String msg = currentModel.message;

            Log.e("PadHomeLegacyActivity", "startNewVoiceLogic: isReady：" + isReady);
            if (isReady) {
                Log.e("PadHomeLegacyActivity", "播报语音:" + msg);
                mSpeechSynthesizer.speak(msg);
            }
        } else if (flag == VOICE_TYPE_LOSS_CARD) {
            if (voiceLossCards.size() == 0) {
                return;
            }

            voiceLossCards.remove(0);
            if (isReady) {
                Log.e("PadHomeLegacyActivity", "播报语音：该卡已挂失!");
                SyslogUtil.logI("播报语音：该卡已挂失!");
                mSpeechSynthesizer.speak("该卡已挂失");
            }
        }
    }

    private void startNewVoiceLogic() {
        // Works through voiceInfos recursively, removing each item it looks at. A B-type record,
        // where isA is false, is dropped while two or more items wait behind it. A record older
        // than 5 seconds by sysTs is dropped. An A-type record plays the alert tone and continues
        // from the tone's completion listener. A B-type record speaks a sentence built from the
        // username, but only when speech is ready and the tone is idle. An empty queue ends the
        // chain.
        Log.e("PadHomeLegacyActivity", "startNewVoiceLogic: size:" + voiceInfos.size());
        if (voiceInfos.size() == 0) {
            return;
        }
        UserInfoModel currentModel = voiceInfos.get(0);

        voiceInfos.remove(0);
        Log.e("PadHomeLegacyActivity", "startNewVoiceLogic: 当前infoModel:" + currentModel.toString());
        if (!currentModel.isA) {
            SyslogUtil.logI("语音逻辑：当前是B类型（语音）！");
            if (voiceInfos.size() >= 2) {
                SyslogUtil.logI("语音逻辑：因为B的长度太长，所以丢弃当前！");
                Log.e("PadHomeLegacyActivity", "startNewVoiceLogic: 因为是B长度太长，丢弃当前");
                startNewVoiceLogic();
                return;
            }
        }
        SyslogUtil.logI("语音逻辑：当前是A类型（嘟嘟嘟）！");
        long nt = new Date().getTime();
        // seconds since the entry was recorded; stale entries are skipped
        int time = (int) ((nt - currentModel.sysTs.getTime()) / 1000);
        Log.e("PadHomeLegacyActivity", "startNewVoiceLogic: time:" + time);
        // For example, sysTs 7 seconds ago gives 7000 ms, which becomes 7 and is dropped; a record
        // from 4 seconds ago is played.
        if (time > 5) {
            SyslogUtil.logI("语音逻辑：因为时间间隔太大，丢弃当前！");
            Log.e("PadHomeLegacyActivity", "startNewVoiceLogic: 因为时间间隔太大，丢弃当前。");
            startNewVoiceLogic();
            return;
        }
        if (currentModel.isA) {
            SyslogUtil.logI("语音逻辑：开始播报A类型（嘟嘟嘟）！");
            Log.e("PadHomeLegacyActivity", "startNewVoiceLogic: 开始播报嘟嘟嘟!");
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    SyslogUtil.logI("语音逻辑：A类型（嘟嘟嘟）播报完啦！");
                    startNewVoiceLogic();
                }
            });
        } else {
            String curmsg = "住校生" + currentModel.username + "出校门";
            Log.e("PadHomeLegacyActivity", "startNewVoiceLogic: isReady：" + isReady);
            Log.e("PadHomeLegacyActivity", "startNewVoiceLogic: MP3是否在播放:" + mPlayer.isPlaying());
            if (isReady && mPlayer != null && !mPlayer.isPlaying()) {
                Log.e("PadHomeLegacyActivity", "startNewVoiceLogic: 播报语音");
                mSpeechSynthesizer.speak(curmsg);
                SyslogUtil.logI("语音逻辑：开始播报B类型（语音播报）！");
            }
        }
    }

    private void checkInOut() {
        // Checks whether the visitor in visitorIdNum already has an application. A non-zero code,
        // no data, status 4 or status -2 opens a new application form; any other status opens the
        // status dialog. A request error also falls back to the form.
        SyslogUtil.logE("访客管理 => 用户刷身份证，开始验证是否已经录入信息！");
        AppService.getInstance().getVisitorData(-1L, visitorIdNum).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                showLoading();
            }
        }).subscribe(new Observer<LslResponse<VisitorModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(LslResponse<VisitorModel> visitorModelLslResponse) {
                dismissLoading();
                if (visitorModelLslResponse.code != 0 || visitorModelLslResponse.data == null || visitorModelLslResponse.data.status == 4 || visitorModelLslResponse.data.status == -2) {
                    showVisitorDialog();
                } else {
                    showVisitorStatusDialog(visitorIdNum);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                Log.e("PadHomeLegacyActivity", "访客管理 => 获取访客信息失败！" + e.getMessage());
                showVisitorDialog();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void showAttendanceDialog(int type, long uid) {
        // Opens the manual attendance dialog. Type 1 skips class and student choice, goes straight
        // to the photo step and uses the given uid; type 0 loads the school's classes into a
        // cascading selector. Both end at the same commit button, which needs a direction and a
        // photo. Each open resets the selection fields, and isAttendance tells onActivityResult
        // that photos belong here.
        isAttendance = true;
        SyslogUtil.logI("显示「考勤录入」对话框！");
        // 重置参数
        mSchoolType = null;
        mAttendanceUid = 0;
        mAttendanceGid = 0;
        mAttendanceType = 0;
        mAttendanceFile = null;
        // ivAvatar is nulled and then taken from the new layout, so a returning photo goes to this
        // dialog's view rather than one from an earlier dialog.
        ivAvatar = null;

        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // These sizes are raw pixels, unlike the dp-based sizes of the more dialog.
        params.width = 500;
        params.height = 600;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.attendance_dialog_select, null, false);
        window.setContentView(view);

        new RxPermissions(this);

        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyslogUtil.logI("「考勤录入」对话框已经关闭！");
                isAttendance = false;
                isNewAttendance = false;
                dialog.dismiss();
            }
        });

        final FrameLayout frameLayout = view.findViewById(R.id.layout_select_view);
        final TextView tvResult = view.findViewById(R.id.tv_result);
        final Button btnNext = view.findViewById(R.id.btn_next);
        final RelativeLayout layoutStep1 = view.findViewById(R.id.layout_step1);
        final LinearLayout layoutStep2 = view.findViewById(R.id.layout_step2);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        final TextView tvTime = view.findViewById(R.id.tv_time);
        // 出校/入校按钮
        final Button btnOut = view.findViewById(R.id.btn_out);
        final Button btnEnter = view.findViewById(R.id.btn_enter);
        final Button btnCommit = view.findViewById(R.id.btn_commit);

        // The do-while(false) runs once; its break leaves after the type 1 setup, so the type 0
        // block is skipped. A type other than 0 or 1 sets up neither step.
        do {
            // 按钮点击后的直接调用相机操作！
            if (type == 1) {
                SyslogUtil.logI("访客管理 => 直接调相机操作！");
                layoutStep1.setVisibility(View.GONE);
                layoutStep2.setVisibility(View.VISIBLE);
                tvTime.setText(TimeUtil.getNowTime("HH:mm:ss"));
                takePicture();
                mAttendanceUid = uid;
                break;
            }

            // 如果是考勤录入，显示第一步界面
            if (type == 0) {
                // Classes are grouped by degree and then grade in nested maps keyed by SchoolType
                // and Grade, so the grouping depends on how those models define equals and
                // hashCode.
                Map<SchoolType, Map<Grade, List<com.zr.addressselector.model.Class>>> schoolTypeListMap = new HashMap<>();
                // 获取学校的班级列表
                SyslogUtil.logI("考勤录入 => 开始获取班级信息！");

                AppService.getInstance()
                        .getSchoolClassList(PreferenceManager.Companion.getInstance().getSchoolId())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showLoading();
                            }
                        })
                        .subscribe(new Observer<List<ClassModel>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(final List<ClassModel> classModelList) {

                                SyslogUtil.logI("获取班级数据列表成功！有" + classModelList.size() + "条数据！");
                                Log.e("PadHomeLegacyActivity", "获取班级数据列表成功！" + classModelList.toString());

                                // 转换接口返回数据
                                for (ClassModel classModel : classModelList) {
                                    SchoolType schoolType = new SchoolType();
                                    schoolType.degree = classModel.degree;
                                    schoolType.degreeValue = classModel.degreeValue;
                                    Grade grade = new Grade();
                                    // Grade names get 级 appended and class names get 班; these are
                                    // the labels the selector shows.
                                    grade.nj_name = classModel.nj + "级";
                                    com.zr.addressselector.model.Class mClass = new com.zr.addressselector.model.Class();
                                    mClass.gid = classModel.id;
                                    mClass.bj_name = classModel.bj + "班";

                                    if (schoolTypeListMap.containsKey(schoolType)) {
                                        if (schoolTypeListMap.get(schoolType).containsKey(grade)) {
                                            schoolTypeListMap.get(schoolType).get(grade).add(mClass);
                                        } else {
                                            schoolTypeListMap.get(schoolType).put(grade, new ArrayList<com.zr.addressselector.model.Class>());
                                            schoolTypeListMap.get(schoolType).get(grade).add(mClass);
                                        }
                                    } else {
                                        schoolTypeListMap.put(schoolType, new HashMap<Grade, List<com.zr.addressselector.model.Class>>());
                                        schoolTypeListMap.get(schoolType).put(grade, new ArrayList<com.zr.addressselector.model.Class>());
                                        schoolTypeListMap.get(schoolType).get(grade).add(mClass);
                                    }
                                }

                                final AddressSelector selector = new AddressSelector(PadHomeLegacyActivity.this);
                                selector.setSchoolTypes(new ArrayList<>(schoolTypeListMap.keySet()));
                                selector.setOnAddressSelectedListener(new OnAddressSelectedListener() {
                                    @Override
                                    public void onAddressSelected(SchoolType schoolType, Grade grade, com.zr.addressselector.model.Class mClass, Student student) {

                                        // Selection is complete only once a student is picked. The
                                        // earlier levels are handled by the callbacks below, which
                                        // feed the selector its next list.
                                        if (student == null) {
                                            return;
                                        }
                                        String address = schoolType.degree + " " + grade.nj_name + " " +
                                                mClass.bj_name + " " + student.name;
                                        tvResult.setText(address);
                                        mAttendanceUid = student.uid;
                                        SyslogUtil.logI("「考勤录入」=> 选择学生成功：" + address + "uid为：" + mAttendanceUid);
                                        frameLayout.setVisibility(View.GONE);
                                        btnNext.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onProvinceSelected(SchoolType schoolType1) {
                                        // mSchoolType keeps the chosen degree because
                                        // onCitySelected receives only the grade and needs both
                                        // keys to find the class list.
                                        mSchoolType = schoolType1;
                                        selector.setGrades(new ArrayList<>(schoolTypeListMap.get(schoolType1).keySet()));
                                    }

                                    @Override
                                    public void onCitySelected(Grade grade) {
                                        selector.setClasses(schoolTypeListMap.get(mSchoolType).get(grade));
                                    }

                                    @Override
                                    public void onCountySelected(com.zr.addressselector.model.Class mClass) {
                                        // Choosing a class stores its gid for the commit and
                                        // fetches the class's students. An empty class gives a
                                        // toast and leaves the student level empty.
                                        mAttendanceGid = mClass.gid;
                                        SyslogUtil.logI("「考勤录入」=> 选中了班级，班级ID为：" + mAttendanceGid + ",开始获取学生列表接口！");
                                        // 请求该班级的所有学生
                                        AppService.getInstance()
                                                .getClassStudentListInfo(mAttendanceGid)
                                                .subscribe(new Observer<List<StudentListModel.StudentModel>>() {
                                                    @Override
                                                    public void onSubscribe(Disposable d) {
                                                        addDisposable(d);
                                                    }

                                                    @Override
                                                    public void onNext(List<StudentListModel.StudentModel> studentModelList) {
                                                        if (studentModelList.size() == 0) {
                                                            SyslogUtil.logI("当前班级没有学生！提示用户更换班级！");
                                                            ToastUtil.show("当前班级没有学生，请更换班级！");
                                                            return;
                                                        }
                                                        List<Student> studentList = new ArrayList<>();
                                                        for (StudentListModel.StudentModel studentModel : studentModelList) {
                                                            studentList.add(new Student(studentModel.uid, studentModel.username));
                                                        }
                                                        // Students are ordered by the first letter of their
                                                        // names, compared with a Chinese collator.
                                                        Collections.sort(studentList, new Comparator<Student>() {
                                                            @Override
                                                            public int compare(Student student1, Student student2) {
                                                                String py1 = FirstLetterUtil.getFirstLetter(student1.name);
                                                                String py2 = FirstLetterUtil.getFirstLetter(student2.name);
                                                                return Collator.getInstance(Locale.CHINESE).compare(py1, py2);
                                                            }
                                                        });
                                                        selector.setStudents(studentList);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        SyslogUtil.logE("获取班级学生信息失败！" + e.getMessage());
                                                        ToastUtil.show("获取班级学生信息失败！" + e.getMessage());
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                    }
                                });
                                // The selector view is added only after the class list arrives, so
                                // the frame stays empty while loading.
                                frameLayout.addView(selector.getView());
                            }

                            @Override
                            public void onError(Throwable e) {
                                SyslogUtil.logE("访客管理 => 获取班级列表失败！" + e.getMessage());
                                ToastUtil.show("获取班级列表失败！" + e.getMessage());
                                dismissLoading();
                                // On failure the dialog closes and isAttendance is cleared, so
                                // onActivityResult no longer treats photos as attendance photos.
                                isAttendance = false;
                                dialog.dismiss();
                            }

                            @Override
                            public void onComplete() {
                                dismissLoading();
                            }
                        });

                view.findViewById(R.id.layout_result).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (frameLayout.getVisibility() == View.GONE) {
                            frameLayout.setVisibility(View.VISIBLE);
                            btnNext.setVisibility(View.GONE);
                        } else {
                            btnNext.setVisibility(View.VISIBLE);
                            frameLayout.setVisibility(View.GONE);
                        }
                    }
                });

                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SyslogUtil.logI("访客管理 => 点击下一步，开始调相机操作！");
                        layoutStep1.setVisibility(View.GONE);
                        layoutStep2.setVisibility(View.VISIBLE);
                        tvTime.setText(TimeUtil.getNowTime("HH:mm:ss"));
                        takePicture();
                    }
                });
            }
        } while (false);

        // 选择考勤状态（出校/入校）
        btnOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOut.setBackgroundResource(R.drawable.attendance_jc_selected);
                btnEnter.setBackgroundResource(R.drawable.attendance_jc_default);
                btnOut.setTextColor(getResources().getColor(R.color.attendance_jc_btn_selected));
                btnEnter.setTextColor(getResources().getColor(R.color.attendance_jc_btn_default));
                // Direction codes sent to addActionAsync: 2 for leaving and 1 for entering. 0, set
                // when the dialog opens, means none has been chosen yet.
                mAttendanceType = 2;
                SyslogUtil.logI("考勤录入 => 用户点击了设置为出校时间状态！status:" + mAttendanceType);
            }
        });

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();

            }
        });

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOut.setBackgroundResource(R.drawable.attendance_jc_default);
                btnEnter.setBackgroundResource(R.drawable.attendance_jc_selected);
                btnOut.setTextColor(getResources().getColor(R.color.attendance_jc_btn_default));
                btnEnter.setTextColor(getResources().getColor(R.color.attendance_jc_btn_selected));
                mAttendanceType = 1;
                SyslogUtil.logI("考勤录入 => 用户点击了设置为入校时间状态！status:" + mAttendanceType);

            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order, direction first and then photo, and each failure stops
                // with a toast before loading is shown.
                if (mAttendanceType == 0) {
                    ToastUtil.show("请选选择考勤类型！");
                    return;
                }

                if (mAttendanceFile == null) {
                    ToastUtil.show("请选择考勤照片！");
                    return;
                }

                showLoading();

                // 照片进行压缩
                File file = CompressHelper.getDefault(PadHomeLegacyActivity.this).compressToFile(mAttendanceFile);

                SyslogUtil.logI("考勤录入 => 开始推送考勤信息到服务器！");
                AppService.getInstance().addActionAsync(mAttendanceUid, mAttendanceType, mAttendanceGid, file)
                        .subscribe(new Observer<LslResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(LslResponse lslResponse) {
                                SyslogUtil.logI("访客管理 => 视频服务器推送信息成功！");
                                // Success shows the result dialog from onNext, and onComplete then
                                // clears the flag and closes the attendance dialog; failure closes
                                // it right away and shows the failure variant.
                                showAttendanceResultDialog(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissLoading();
                                isAttendance = false;
                                dialog.dismiss();
                                SyslogUtil.logE("访客管理 => 视频服务器推送信息失败！" + e.getMessage());
                                ToastUtil.show("视频服务器推送信息失败！" + e.getMessage());
                                showAttendanceResultDialog(false);
                            }

                            @Override
                            public void onComplete() {
                                dismissLoading();
                                isAttendance = false;
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * 考勤显示结果的对话框
     */
    private void showAttendanceResultDialog(boolean isSuccess) {
        // Picks the success or failure layout; its close button only dismisses this result dialog.
        SyslogUtil.logI("显示考勤推送结果！状态：" + isSuccess);
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = 430;
        params.width = 320;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        View view;
        if (isSuccess) {
            view = LayoutInflater.from(this).inflate(R.layout.attendance_dialog_result_success, null, false);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.attendance_dialog_result_failed, null, false);
        }
        window.setContentView(view);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    // 展示访客记录对话框
    private void showVisitorRecordDialog() {
        // Opens the paged visitor record list. visitorPageIndex is a field that is not reset here,
        // so the dialog reopens on the last page viewed. The previous button stops at page 1, and
        // the next button stops once a page has come back short.
        SyslogUtil.logI("访客管理 => 展示访客记录对话框！");
        visitorRecordDialog = new Dialog(this, R.style.DialogNoBg);
        visitorRecordDialog.show();
        Window window = visitorRecordDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = 1000;
        params.height = 710;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_record, null, false);
        window.setContentView(view);
        btnVisitorBefore = view.findViewById(R.id.btn_before);
        btnVisitorNext = view.findViewById(R.id.btn_next);
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visitorRecordDialog.dismiss();
            }
        });

        // 初始化 RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // visitorAdapter is replaced on every open, and getVisitorRecordList writes into whichever
        // adapter the latest open created.
        visitorAdapter = new VisitorRecordAdapter(this);
        recyclerView.setAdapter(visitorAdapter);
        // 获取访客记录列表
        getVisitorRecordList();

        view.findViewById(R.id.btn_before).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (visitorPageIndex == 1) {
                    ToastUtil.show("当前已经是第一页了！");
                    return;
                }
                visitorPageIndex--;
                getVisitorRecordList();
            }
        });

        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEndPage) {
                    ToastUtil.show("当前已经是最后一页啦！");
                    return;
                }
                visitorPageIndex++;
                getVisitorRecordList();
            }
        });

    }

    private File bitmap2File(Bitmap bitmap) {
        // Writes the bitmap as a JPEG at quality 100 to tempImg.jpg in the app's external pictures
        // directory, overwriting the previous file. The file is returned even when writing threw,
        // since the catch only prints the stack trace.
        File file = new File(PadHomeLegacyActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tempImg.jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    private void getVisitorRecordList() {
        // Fetches page visitorPageIndex and marks the end when fewer than visitorPageSize rows
        // return. For example, 7 of 10 ends paging, while exactly 10 allows another page, which
        // may come back empty.
        AppService.getInstance().getSchoolVisitorList(visitorPageIndex, visitorPageSize)
                .doOnSubscribe(new Consumer<Disposable>() {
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
            public void onNext(List<VisitorRecordModel> list) {
                SyslogUtil.logI("访客管理 => 获取访客记录列表成功！" + list);
                visitorAdapter.setData(list);
                isEndPage = list.size() < visitorPageSize;
                dismissLoading();
            }

            @Override
            public void onError(Throwable e) {
                SyslogUtil.logE("访客管理 => 获取访客记录列表失败！" + e.getMessage());
                Log.e("PadHomeLegacyActivity", "访客管理 => 获取访客记录列表失败！" + e.getMessage());
                ToastUtil.show("获取访客记录列表失败！" + e.getMessage());
                dismissLoading();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void showVisitorDialog() {
        // Opens the visitor application form for visitorName and visitorIdNum. Clearing the
        // attendance flags sends the next camera result to this form, and photo, host and avatar
        // view are reset so nothing carries over from an earlier form. Commit validates,
        // compresses and uploads the photo, then submits the application with the id the upload
        // returns.
        isAttendance = false;
        isNewAttendance = false;
        visitorFile = null;
        mTeacherUid = -1;
        visitorIvAvatar = null;

        SyslogUtil.logI("访客管理 => 显示访客管理对话框！");
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) return;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = 950;
        lp.height = 650;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_data, null, false);
        dialogWindow.setContentView(view);
        // 关闭
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyslogUtil.logI("访客管理 => 关闭访客管理对话框！");
                dialog.dismiss();
            }
        });
        visitorIvAvatar = view.findViewById(R.id.iv_avatar);
        visitorTvAvatar = view.findViewById(R.id.tv_avatar);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvIdNum = view.findViewById(R.id.tv_id_num);
        EditText editPhone = view.findViewById(R.id.edit_phone);
        EditText editPersonNum = view.findViewById(R.id.edit_person_num);
        tvTimeStart = view.findViewById(R.id.edit_time_start);
        tvTimeEnd = view.findViewById(R.id.edit_time_end);
        visitorTvSelect = view.findViewById(R.id.tv_select);
        EditText editContent = view.findViewById(R.id.edit_content);
        TextView tvLimit = view.findViewById(R.id.tv_limit);

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        visitorStartTime = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
        tvTimeStart.setText(visitorStartTime);
        // Seconds are fixed at :00 and the label shows only HH:mm. At 09:05 the label reads 09:05
        // and the stored value is today's date followed by 09:05:00.
        visitorStartTime = TimeUtil.getNowTime("yyyy-MM-dd ") + visitorStartTime + ":00";

        // The end time defaults to one hour after the start, with its own date: a start of 23:30
        // gives an end of "<tomorrow> 00:30:00".
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        visitorEndTime = String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), minute);
        tvTimeEnd.setText(visitorEndTime);
        visitorEndTime = String.format(Locale.getDefault(), "%tF ", calendar) + visitorEndTime + ":00";

        tvName.setText(String.format("访客姓名：%s", visitorName));
        tvIdNum.setText(String.format("身份证号：%s", visitorIdNum));

        if (bitmap != null) {
            visitorIvAvatar.setImageBitmap(bitmap);
            visitorTvAvatar.setVisibility(View.GONE);
            visitorFile = bitmap2File(bitmap);
        }

        visitorIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });

        visitorTvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVisitorSelectDialog();
            }
        });

        tvTimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectTimeDialog(true);
            }
        });

        tvTimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectTimeDialog(false);
            }
        });

        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = editContent.getText().toString().trim();
                // Counts trimmed characters. Going over 200 only turns the counter red; the commit
                // handler does not look at the length.
                tvLimit.setText(String.format(Locale.getDefault(), "%d/200", content.length()));
                if (content.length() > 200) {
                    tvLimit.setTextColor(getResources().getColor(R.color.text_color_red));
                } else {
                    tvLimit.setTextColor(getResources().getColor(R.color.visitor_limit_tv));
                }
            }
        });

        view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: identity, photo, host
                // teacher, start, end, end after start, then visitor count.
                if (TextUtils.isEmpty(visitorName) || TextUtils.isEmpty(visitorIdNum)) {
                    ToastUtil.show("请刷身份证!");
                    return;
                }

                // 访客手机号
                String phone = editPhone.getText().toString().trim();
                // 访客头像
                if (visitorFile == null) {
                    ToastUtil.show("请拍照上传图片！");
                    return;
                }

                if (mTeacherUid == -1) {
                    ToastUtil.show("请选择受访问的人员！");
                    return;
                }

                if (TextUtils.isEmpty(visitorStartTime)) {
                    ToastUtil.show("请选择访问开始时间！");
                    return;
                }
                if (TextUtils.isEmpty(visitorEndTime)) {
                    ToastUtil.show("请选择访问结束时间！");
                    return;
                }

                // Both strings are turned into numbers by TimeUtil.getVisitorLong, and equal times
                // are rejected as well as reversed ones.
                if (TimeUtil.getVisitorLong(visitorStartTime) >= TimeUtil.getVisitorLong(visitorEndTime)) {
                    ToastUtil.show("结束时间必须大于开始时间！");
                    return;
                }

                String personNum = editPersonNum.getText().toString().trim();
                if (TextUtils.isEmpty(personNum)) {
                    ToastUtil.show("请输入访问人数！");
                    return;
                }
                // Text that is not a plain int, including values past int range such as
                // "99999999999", is rejected like zero and negatives.
                try {
                    if (Integer.valueOf(personNum) <= 0) {
                        ToastUtil.show("访问人数不能小于0！");
                        return;
                    }
                } catch (NumberFormatException e) {
                    ToastUtil.show("请输入正确的访问人数！");
                    return;
                }

                String desc = editContent.getText().toString().trim();

                File file = CompressHelper.getDefault(PadHomeLegacyActivity.this).compressToFile(visitorFile);
                AppService.getInstance().uploadVisitorAvatar(file).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                }).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(String uid) {
                        // The upload returns an id string that setVisitorData receives as its
                        // avatar argument. The application request starts only after the upload
                        // has succeeded.
                        SyslogUtil.logI("访客管理 => 上传访客图片成功！");
                        AppService.getInstance().setVisitorData(visitorIdNum, visitorName, phone, uid, mTeacherUid,
                                visitorStartTime, visitorEndTime, personNum, desc).subscribe(new Observer<LslResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(LslResponse lslResponse) {
                                SyslogUtil.logI("访客管理 => 提交访客申请成功！");
                                ToastUtil.show("提交访客申请成功！");
                                // On success the form closes and the status dialog loads the new
                                // application by ID number.
                                dialog.dismiss();
                                showVisitorStatusDialog(visitorIdNum);
                            }

                            @Override
                            public void onError(Throwable e) {
                                SyslogUtil.logE("访客管理 => 提交访客申请失败！");
                                ToastUtil.show("提交访客申请失败！" + e.getMessage());
                                Log.e("PadHomeLegacyActivity", "提交访客申请失败！" + e.getMessage());
                                dismissLoading();
                            }

                            @Override
                            public void onComplete() {
                                dismissLoading();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        SyslogUtil.logE("访客管理 => 上传访客图片失败！");
                        ToastUtil.show("访客管理 => 上传访客图片失败！" + e.getMessage());
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        });
    }


    private void showVisitorSelectDialog() {
        // Lets the user pick the host teacher from the full list. A row tap sets mTeacherUid and
        // teacherName at once and shows OK; OK only copies the name into the form label. A pick
        // therefore stays in effect even when this dialog is closed with exit.
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) return;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = 500;
        lp.height = 600;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_select_teacher, null, false);
        dialogWindow.setContentView(view);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        TextView tvName = view.findViewById(R.id.edit_name);
        Button btnOk = view.findViewById(R.id.btn_ok);
        FrameLayout frameLayout = view.findViewById(R.id.layout_select);
        WaveSideBarView sideBarView = view.findViewById(R.id.wave_side_bar);

        ContactsAdapter adapter = new ContactsAdapter(contacts);
        adapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                TeacherModel teacher = contacts.get(position);
                mTeacherUid = teacher.uid;
                teacherName = teacher.username;
                tvName.setText(teacher.username);
                frameLayout.setVisibility(View.GONE);
                btnOk.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Page 1 with Integer.MAX_VALUE as page size asks for every teacher in a single page.
        AppService.getInstance().getSchoolTeacherList(1, Integer.MAX_VALUE)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                }).subscribe(new Observer<List<TeacherModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(List<TeacherModel> list) {
                // contacts is the list the adapter was built with, so it is cleared and refilled
                // in place before the adapter is notified.
                contacts.clear();
                contacts.addAll(list);
                Collections.sort(contacts, new LetterComparator());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                Log.e("PadHomeLegacyActivity", "onError: 获取教师列表数据失败：" + e.getMessage());
                ToastUtil.show("获取教师列表数据失败：" + e.getMessage());
                dialog.dismiss();
            }

            @Override
            public void onComplete() {
                dismissLoading();
            }
        });

        sideBarView.setOnSelectIndexItemListener(new WaveSideBarView.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String idx) {
                // Scrolls to the first teacher whose name's first letter equals the chosen index
                // letter; with no match the list stays where it is.
                for (int pos = 0; pos < contacts.size(); pos++) {
                    if (FirstLetterUtil.getFirstLetter(contacts.get(pos).username).equals(idx)) {
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        mLayoutManager.scrollToPositionWithOffset(pos, 0);
                        return;
                    }
                }
            }
        });

        // 关闭
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (frameLayout.getVisibility() == View.GONE) {
                    frameLayout.setVisibility(View.VISIBLE);
                    btnOk.setVisibility(View.GONE);
                } else {
                    frameLayout.setVisibility(View.GONE);
                    btnOk.setVisibility(View.VISIBLE);
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTeacherUid == -1) {
                    ToastUtil.show("请先选择教师！");
                    return;
                }
                visitorTvSelect.setText(teacherName);
                dialog.dismiss();
            }
        });
    }

    private void showSelectTimeDialog(boolean isStart) {
        // Time picker for the visitor window. It starts at the current hour, or one hour later for
        // the end, and at the current minute. OK rebuilds the full value: a start always gets
        // today's date, and an end gets today's date or tomorrow's when it is earlier in the day
        // than the start.
        SyslogUtil.logI("访客管理 => 显示选择时间对话框，当前选择为:" + (isStart ? "开始" : "结束"));
        Calendar cal = Calendar.getInstance();
        int hourNum = cal.get(Calendar.HOUR_OF_DAY);
        int minsNum = cal.get(Calendar.MINUTE);
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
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
        hour = dialog_view.findViewById(R.id.wheel_hour);
        initHour();
        mins = dialog_view.findViewById(R.id.wheel_min);
        initMins();
        if (!isStart) {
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
                    visitorStartTime = String.format(Locale.getDefault(), "%02d:%02d", hour.getCurrentItem(), mins.getCurrentItem());
                    tvTimeStart.setText(visitorStartTime);
                    // Changing the start does not revisit the end's date, so the end keeps the
                    // date it was given last.
                    visitorStartTime = TimeUtil.getNowTime("yyyy-MM-dd ") + visitorStartTime + ":00";
                    SyslogUtil.logI("访客管理 => 用户选择的开始时间是：" + visitorStartTime);
                } else {
                    visitorEndTime = String.format(Locale.getDefault(), "%02d:%02d", hour.getCurrentItem(), mins.getCurrentItem());
                    tvTimeEnd.setText(visitorEndTime);
                    // An end earlier in the day than the start falls on the next day: with a start
                    // of 23:30, the default 00:30 becomes "<tomorrow> 00:30:00".
                    Calendar endDay = Calendar.getInstance();
                    // substring(11, 16) takes HH:mm out of a yyyy-MM-dd HH:mm:ss value, and
                    // zero-padding makes the string comparison follow time order. An end equal to
                    // the start stays on today.
                    if (visitorEndTime.compareTo(visitorStartTime.substring(11, 16)) < 0) endDay.add(Calendar.DAY_OF_MONTH, 1);
                    visitorEndTime = String.format(Locale.getDefault(), "%tF ", endDay) + visitorEndTime + ":00";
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
        // Values 0 to 23, zero-padded and cyclic, so the wheel index is the hour itself when it is
        // formatted later.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
        numericWheelAdapter.setLabel(" 时");
        hour.setViewAdapter(numericWheelAdapter);
        hour.setCyclic(true);
    }

    private void initMins() {
        // Values 0 to 59 on a cyclic wheel, so the index read in the OK handler is the minute
        // itself.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        numericWheelAdapter.setLabel(" 分");
        mins.setViewAdapter(numericWheelAdapter);
        mins.setCyclic(true);
    }

    // ---------------------------------------访客验证状态弹框----------------------------------------
    private void showVisitorStatusDialog(final String idNumber) {
        // Shows the current application for idNumber and speaks a status notice. Status -2 is
        // refused, 1 waits for approval, 2 waits to leave unless isFromPass is set, 3 is allowed
        // out and 4 is visited. Buttons appear only for 1 and 2, and only when the permit is held.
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
        AppService.getInstance().getVisitorData(-1L, idNumber).subscribe(new Observer<LslResponse<VisitorModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(LslResponse<VisitorModel> visitorModelResponse) {
                // A non-zero code leaves the dialog with its inflated contents and speaks nothing.
                if (visitorModelResponse.code != 0) {
                    return;
                }
                VisitorModel body = visitorModelResponse.data;
                if (body != null) {
                    Log.e("PadHomeLegacyActivity", "onNext: " + AttachHelper.getMlogoUrl(body.avatar));
                    Glide.with(App.getInstance()).load(AttachHelper.getMlogoUrl(body.avatar)).apply(new RequestOptions().centerCrop()).into(ivAvatar);
                    tvName.setText(body.name);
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
                            if (hasPermit) {
                                btnPass.setVisibility(View.VISIBLE);
                                btnRefuse.setVisibility(View.VISIBLE);
                            }
                            showVisitorVoice(App.getInstance().getResources().getString(R.string.visitor_voice_need_in));
                            break;
                        case 2:
                            // isFromPass turns this one status 2 view into an allowed-in notice
                            // right after a pass given from the waiting state, and it is cleared
                            // so the next view shows the leave state.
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

        // This runs right after subscribing, before the reply arrives. Without the permit both
        // buttons are hidden, and onNext only makes them visible when the permit is held.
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
        // 放行
        dialog_view.findViewById(R.id.btn_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPermit) {
                    ToastUtil.show("当前学校没有操作权限！如需开通，请联系相关人员！");
                    return;
                }
                SyslogUtil.logI("访客管理 => 用户点击了通过！即将调用打开闸机！");
                AppService.getInstance().allowVisitorDone(-1L, idNumber).doOnSubscribe(new Consumer<Disposable>() {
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
                            // Refuse is visible only in the waiting-for-approval view, so
                            // isFromPass marks a pass given from that state for the reopened
                            // dialog.
                            if (btnRefuse.getVisibility() == View.VISIBLE) {
                                isFromPass = true;
                            }
                            SyslogUtil.logI("访客管理 => 保安申请通过成功 => 准备打开闸机");
                            Log.e("PadHomeLegacyActivity", "访客管理 => 保安申请通过成功 => 准备打开闸机");

                            // The dialog is rebuilt rather than updated, so the status the server
                            // now returns decides the layout and the spoken notice.
                            dialog.dismiss();
                            showVisitorStatusDialog(idNumber);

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
                AppService.getInstance().refuseVisitorApply(-1L, idNumber).doOnSubscribe(new Consumer<Disposable>() {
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

                            ToastUtil.show("成功设置状态！");
                            dialog.dismiss();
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

    private void showVisitorVoice(String voice) {
        // Speaks a visitor notice directly and sets isVisitor, so the listener last installed by
        // startNewLogicSecond does not go on to queued alerts when this speech finishes. Nothing
        // happens while the synthesizer does not exist.
        if (mSpeechSynthesizer != null) {
            isVisitor = true;
            mSpeechSynthesizer.speak(voice);
        }
    }

    private void showVisitorDetailDialog(long id) {
        // Detail view for a record id from the record list. Pass and refuse call the same
        // endpoints as the status dialog, using the id instead of an ID number; pass closes the
        // dialog on success, while refuse only logs. Status 2 relabels pass for leaving, 3
        // relabels it as visited, and 4 and -2 hide both buttons.
        SyslogUtil.logI("访客管理 => 显示访客管理详情对话框！");
        final Dialog mDialog = new Dialog(this, R.style.DialogNoBg);
        mDialog.show();
        Window window = mDialog.getWindow();
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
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
                        // A non-zero code leaves the dialog blank, with loading already dismissed.
                        if (response.code != 0) {
                            return;
                        }
                        VisitorModel visitorModel = response.data;
                        if (null != visitorModel) {
                            SyslogUtil.logI("访客管理 => 获取访客详情成功！" + visitorModel.toString());
                            Log.e("PadHomeLegacyActivity", "onNext: " + AttachHelper.getMlogoUrl(visitorModel.avatar));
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

        // Without the permit both action buttons are hidden straight after inflation, whatever the
        // status reply later sets.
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

    private void showLossCardDialog(LossCardModel lossCardModel) {
        // Shows the card number and date of one lost card, and keeps the dialog in lossCardDialog
        // for the timer and the close button.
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
                lossCardDialog.dismiss();
            }
        });
    }

    /**
     * 显示卡片挂失记录对话框，没有记录时显示空视图
     */
    private void showLossCardRecordDialog() {
        // Lists lost-card history newest first. An empty history hides the list and shows the
        // empty view instead.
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

    /**
     * Each call constructs a new CameraDialog for the given camera list and shows it, closing the
     * one an earlier call left showing.
     */
    private void showCameraDialog(List<CameraModel> mCameraModels) {
        SyslogUtil.logI("摄像头 => 显示摄像头对话框！");

        if (mCameraDialog != null && mCameraDialog.isShowing()) {
            mCameraDialog.dismiss();
        }
        mCameraDialog = new CameraDialog(this, mCameraModels);

        mCameraDialog.show();
    }

    /**
     * Builds a sample alert from a fixed JSON string and sends it down the same paths as a push:
     * speech when alert is set, the matching gate list, the alarm view and the cache. Each call
     * numbers the username with sampleCount, and the attached gate info gets gateid -1.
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

        if (mUserInfoModel.alert) {
            voiceInfos.add(mUserInfoModel);
            isVisitor = false;
            startNewLogicSecond(VOICE_TYPE_ALARM);
        }


        mUserInfoModel.time = TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
        mUserInfoModel.username = "测试家长" + sampleCount++;

        UserInfoModel.UserInfo.GateInfo mGateInfo = new UserInfoModel.UserInfo.GateInfo();
        mGateInfo.gateid = -1;

        UserInfoModel.UserInfo userInfo = new UserInfoModel.UserInfo();
        userInfo.info = mGateInfo;
        mUserInfoModel.info = userInfo;

        mAllUserData.add(0, mUserInfoModel);
        for (GateInfoModel.GateInfoItem mGateInfoItem : mGateInfoItems) {
            if (mGateInfoItem.tunnel_id == mUserInfoModel.tunnel_id) {
                mGateInfoItem.mUserInfoModels.add(0, mUserInfoModel);
                mGateHeadAdapterLongSparseArray.get(mGateInfoItem.tunnel_id).insertData(0, mUserInfoModel);
                mRecyclerViewLongSparseArray.get(mGateInfoItem.tunnel_id).scrollToPosition(0);
                break;
            }
        }
        alarmView.setAlarmData(null, mUserInfoModel, mAlarmViewMoreListener);

        // Same highest-index cache scheme as the ISUS receiver; 60*60*24*100 equals the 8640000
        // used there.
        int index = mAllUserData.size() - 1;
        mACache.put("com.welnoto.gate.category.home.HomeActivity_SIZE_KEY", "" + mAllUserData.size(), 60 * 60 * 24 * 100);
        mACache.put("com.welnoto.gate.category.home.HomeActivity_CACHE_KEY" + index, mAllUserData.get(0), 60 * 60 * 24 * 100);
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
    }


    @Override
    public void changeTunnelDirectSuccess() {

    }


    @Override
    public void openGateSuccess() {
    }


    @Override
    public void setGateStatusSuccess(CommonRecyclerHolder holder) {
    }


    @Override
    public void getAllGateInfoError() {
    }

    @Override
    public void getCameraListError(int errorCode) {
    }


    private void produTunnelsData(){
        // Builds eight sample tunnels and turns those with hasGate into gate items, seven here,
        // each with status 2. None is independent, so the branch for no independent entry runs: 7
        // items makes the alarm view visible with size 7, and since 7 is above 3 no cameras are
        // requested. It then does the same reset and reloads as a real tunnel load.
        mGateInfoItems.clear();
        List<TunnelModel.TunnelItem> datas = new ArrayList<>();
        TunnelModel.TunnelItem tunnelItem1 = new TunnelModel.TunnelItem();
        tunnelItem1.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别1";
        tunnelItem1.direct = "arrive";
        tunnelItem1.hasGate = false;
        tunnelItem1.independent = false;
        tunnelItem1.tunnel_id = 42;

        TunnelModel.TunnelItem tunnelItem2 = new TunnelModel.TunnelItem();
        tunnelItem2.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别2";
        tunnelItem2.direct = "arrive";
        tunnelItem2.hasGate = true;
        tunnelItem2.independent = false;
        tunnelItem2.tunnel_id = 46;

        TunnelModel.TunnelItem tunnelItem3 = new TunnelModel.TunnelItem();
        tunnelItem3.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别3";
        tunnelItem3.direct = "arrive";
        tunnelItem3.hasGate = true;
        tunnelItem3.independent = false;
        tunnelItem3.tunnel_id = 47;

        TunnelModel.TunnelItem tunnelItem4 = new TunnelModel.TunnelItem();
        tunnelItem4.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别4";
        tunnelItem4.direct = "arrive";
        tunnelItem4.hasGate = true;
        tunnelItem4.independent = false;
        tunnelItem4.tunnel_id = 49;

        TunnelModel.TunnelItem tunnelItem5 = new TunnelModel.TunnelItem();
        tunnelItem5.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别5";
        tunnelItem5.direct = "arrive";
        tunnelItem5.hasGate = true;
        tunnelItem5.independent = false;
        tunnelItem5.tunnel_id = 50;

        TunnelModel.TunnelItem tunnelItem6 = new TunnelModel.TunnelItem();
        tunnelItem6.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别6";
        tunnelItem6.direct = "arrive";
        tunnelItem6.hasGate = true;
        tunnelItem6.independent = false;
        tunnelItem6.tunnel_id = 51;

        TunnelModel.TunnelItem tunnelItem7 = new TunnelModel.TunnelItem();
        tunnelItem7.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别7";
        tunnelItem7.direct = "arrive";
        tunnelItem7.hasGate = true;
        tunnelItem7.independent = false;
        tunnelItem7.tunnel_id = 52;

        TunnelModel.TunnelItem tunnelItem8 = new TunnelModel.TunnelItem();
        tunnelItem8.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别8";
        tunnelItem8.direct = "arrive";
        tunnelItem8.hasGate = true;
        tunnelItem8.independent = false;
        tunnelItem8.tunnel_id = 53;

        datas.add(tunnelItem1);
        datas.add(tunnelItem2);
        datas.add(tunnelItem3);
        datas.add(tunnelItem4);
        datas.add(tunnelItem5);
        datas.add(tunnelItem6);
        datas.add(tunnelItem7);
        datas.add(tunnelItem8);


        for (int i = 0; i < datas.size(); i++) {
            // 有道闸的通道，添加离线数据
            if (datas.get(i).hasGate) {
                //1在线，2离线，默认离线
                GateInfoModel.GateInfoItem item = new GateInfoModel.GateInfoItem();
                item.status = 2;
                item.tunnel_id = datas.get(i).tunnel_id;
                item.name = datas.get(i).name;
                item.type = datas.get(i).type;
                item.direct = datas.get(i).direct;
                item.independent =  datas.get(i).independent;
                item.hasGate = datas.get(i).hasGate;
                mGateInfoItems.add(item);
            }
            //判断是否配置了独立人脸
            if (datas.get(i).independent) {
                isIndependent = true;
                Log.e("testc", "isIndependent:" + isIndependent);
            }
        }

        //如果没有独立的
        if (!isIndependent) {
            //1-7个道闸时显示
            if (mGateInfoItems.size() > 0 && mGateInfoItems.size() < 8) {
                alarmView.setVisibility(View.VISIBLE);
                alarmView.setGateSize(mGateInfoItems.size());
                if (mGateInfoItems.size() <= 3) {
                   mPresenter.getCameraList(mGateInfoItems.size());
                }

            }

            //大于等于8说明没有空间显示了，不显示
            if (mGateInfoItems.size() >= 8) {
                alarmView.setVisibility(View.GONE);
            }

            // 如果只有摄像头
            if (mGateInfoItems.size() == 0) {
                alarmView.setGateSize(0);
                mPresenter.getCameraList(mGateInfoItems.size());
            }

        } else {

            //有独立人脸，不显示
            alarmView.setVisibility(View.GONE);
            //获取摄像头
            if (mGateInfoItems.size() > 0 && mGateInfoItems.size() < 7) {
                //不超过3个时才获取摄像头
                if (mGateInfoItems.size() <= 3) {
                    mPresenter.getCameraList(mGateInfoItems.size());
                }
            }
            //大于等于7不显示
            if (mGateInfoItems.size() >= 7) {
                alarmView.setVisibility(View.GONE);
            }

            // 没有道闸通道
            if (mGateInfoItems.size() == 0) {
                mPresenter.getCameraList(mGateInfoItems.size());
            }

        }


        getInitGateHeadData();

        getOldData();

        getOldLossCardData();//获取挂失记录
    }


    private void startBackTask(RecyclerView gateRecyclerView, RecyclerView recyclerView) {
        // Records now as the last action and schedules a MyTimerTask every second after 100 ms. A
        // new handler and timer are built only when either is missing. Otherwise one more task is
        // added to the running timer, and the views passed in are not used, so the handler keeps
        // its lists until stopTimer clears the timer.
        if (mBackHandler != null && mBackTimer != null) {
            mLastActionTime = System.currentTimeMillis();
            mBackTimer.schedule(new MyTimerTask(), 100, 1000);

        } else {
            mBackHandler = new TimeHandler(gateRecyclerView, recyclerView);
            mBackTimer = new Timer();
            mLastActionTime = System.currentTimeMillis();
            mBackTimer.schedule(new MyTimerTask(), 100, 1000);
        }
    }


    private static void stopTimer() {
        // Cancels every task on the shared timer and drops it, so the next startBackTask builds a
        // new handler and timer.
        if (mBackTimer != null) {
            mBackTimer.cancel();
            mBackTimer = null;
        }
    }


    private boolean checkICReader() {

        // Returns true when any attached USB device has exactly the vendor and product ids tested
        // here, and false when none does or no device is attached.
        UsbManager usbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
        HashMap<String,UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice dev : deviceList.values()) {

            if ((dev.getVendorId() == 0xffff) && (dev.getProductId() == 0x0035)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读IC卡
     * @param edITCardCode
     */
    private void handleICRead(final EditText edITCardCode) {
        // TYPE_NULL keeps the soft keyboard away, so the field fills only from key events, such as
        // those a card reader sends.
        edITCardCode.setInputType(InputType.TYPE_NULL);
        edITCardCode.setText("");
        edITCardCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.toString().length();

                // At 10 or more characters the text is read as a decimal number and written as
                // upper-case hex: 0000000255 becomes 255 and then FF. The fixed prefix is then put
                // in front to form the card number.
                if (length >= 10) {
                    SyslogUtil.logI("尝试开始读IC卡！");
                    Log.e("PadHomeLegacyActivity", "尝试开始读IC卡！");

                    long cardValue = Long.valueOf(s.toString());
                    String cardHex = Long.toHexString(cardValue);
                    SyslogUtil.logI("读卡成功！卡号为：" + cardHex.toUpperCase());
                    cardNum = "D5D6" + cardHex.toUpperCase();

                    //根据卡号获取uid
                    getUserUidAsync(cardNum);
                    // Clearing the field triggers afterTextChanged again with length 0, which the
                    // length check ignores.
                    edITCardCode.setText("");

                }
            }


        });
    }

    /**
     * 电量提示
     */
    private void electricityTipDialog(){
        // Low-battery tip sized 290 by 350 dp; it closes on an outside touch or on the exit area.
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();

        Window window = dialog.getWindow();
        if (null == window){
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();

        layoutParams.width = ScreenUtil.dip2px(PadHomeLegacyActivity.this, 290);
        layoutParams.height = ScreenUtil.dip2px(PadHomeLegacyActivity.this, 350);

        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);

        View view = LayoutInflater.from(this).inflate(R.layout.pad_dialog_electricity_tips, null, false);

        window.setContentView(view);


        final View exit = view.findViewById(R.id.rl_exit);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @OnClick({R.id.btn_switch})
    public void onViewClicked(View view) {
        view.getId();
    }

    /**
     * 发送测试广播
     */
    private void testFun() {

        // Sends a broadcast with the action and console_notify type that the ISUS receiver
        // handles; the bundle carries no content extra.
        Intent intent = new Intent();
        intent.setAction("net.ischool.isus.command");
        Bundle bundle = new Bundle();
        bundle.putString("type", "console_notify");
        intent.putExtra("args", bundle);
        sendBroadcast(intent);

    }

    /**
     * Built by startBackTask. Handler binds to the looper of the thread that creates it, so
     * handleMessage runs there and not on the Timer thread.
     */
    private class TimeHandler extends Handler {
        private RecyclerView gateRecyclerView;
        private RecyclerView recyclerView;

        private TimeHandler(RecyclerView gateRecyclerView, RecyclerView recyclerView) {
            this.gateRecyclerView = gateRecyclerView;
            this.recyclerView = recyclerView;
        }

        @Override
        public void handleMessage(Message msg) {
            // On the idle message it stops the timer first, so no further idle messages arrive,
            // then scrolls whichever lists it holds back to the top.
            switch (msg.what) {
                case GET_TIME_MSG_CODE_STATUS:
                    stopTimer();
                    if (gateRecyclerView != null) gateRecyclerView.scrollToPosition(0);
                    if (recyclerView != null) recyclerView.scrollToPosition(0);
                    break;
            }
        }
    }

    /**
     * Static, so it holds no reference to the activity; each row shows one lost card's date and
     * card number.
     */
    private static class LossCardRecordAdapter extends CommonRecyclerAdapter<LossCardModel> {
        LossCardRecordAdapter(Context context) {
            super(context, null, R.layout.loss_card_item);
        }

        @Override
        public void convert(CommonRecyclerHolder holder, LossCardModel lossCardModel) {
            if (null == lossCardModel)
                return;
            holder.setTextViewText(R.id.tv_time, lossCardModel.date);                    // 时间
            holder.setTextViewText(R.id.tv_card_number, lossCardModel.cardNumber);       // 卡号
        }
    }

    /**
     * Runs on the Timer thread every second and only posts to the handler. When more than 10 s
     * have passed since mLastActionTime it sends the idle message: with the last action at 0 ms
     * and a check at 10100 ms, 10100 is above 10000, so the lists scroll up and the timer stops.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            if (mBackHandler != null) {
                long now = System.currentTimeMillis();
                long interval = now - mLastActionTime;
                if (interval > 10000L) {
                    mBackHandler.sendEmptyMessage(GET_TIME_MSG_CODE_STATUS);
                    Log.e("PadHomeLegacyActivity", "间隔时间大于10秒，滚动到第一条记录！");
                }
            }
        }
    }

    /**
     * 访客记录的Adapter
     */
    private class VisitorRecordAdapter extends CommonRecyclerAdapter<VisitorRecordModel> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

        /**
         * Rows of the visitor record dialog. Tapping a row closes the record dialog and opens the
         * detail dialog for that record's id.
         */
        public VisitorRecordAdapter(Context context) {
            super(context, null, R.layout.visitor_item_record);
        }

        @Override
        public void onClick(View v, int position, CommonRecyclerHolder holder) {
            VisitorRecordModel data = mData.get(position);
            if (data != null) {
                if (visitorRecordDialog != null && visitorRecordDialog.isShowing()) {
                    visitorRecordDialog.dismiss();
                }
                showVisitorDetailDialog(data.id);
            }
        }

        @Override
        public void convert(CommonRecyclerHolder holder, VisitorRecordModel data) {
            if (data != null) {

                holder.setTextViewText(R.id.tv_name, data.name);

                holder.setTextViewText(R.id.tv_phone, data.mobile);

                holder.setTextViewText(R.id.tv_person_num, data.amount + "");

                // 被访人
                holder.setTextViewText(R.id.tv_interviewee, data.tName);

                // 开始时间
                holder.setTextViewText(R.id.tv_start_time, data.start);

                // 结束时间
                holder.setTextViewText(R.id.tv_end_time, data.end);

                // Status codes map to labels: -2 refused, 1 pending, 2 visiting, 3 waiting to
                // leave and 4 visited. Any other value leaves the status text as the recycled row
                // last showed it.
                switch (data.status) {

                    //审批拒绝
                    case -2:
                        holder.setTextViewText(R.id.tv_status, "审批拒绝");
                        holder.setTextColor(R.color.visitor_record_status_refuse, R.id.tv_status);
                        break;

                    //待审批
                    case 1:
                        holder.setTextViewText(R.id.tv_status, "待审批");
                        holder.setTextColor(R.color.visitor_record_status_need, R.id.tv_status);
                        break;

                    //正在访问
                    case 2:
                        holder.setTextViewText(R.id.tv_status, "正在访问");
                        holder.setTextColor(R.color.visitor_record_status_visiting, R.id.tv_status);
                        break;

                    //待出校，3
                    case 3:
                        holder.setTextViewText(R.id.tv_status, "待出校");
                        holder.setTextColor(R.color.visitor_record_status_need, R.id.tv_status);
                        break;

                    //已访问
                    case 4:
                        holder.setTextViewText(R.id.tv_status, "已访问");
                        holder.setTextColor(R.color.visitor_record_status_visited, R.id.tv_status);
                        break;
                }


                holder.setOnClickListener(this, R.id.rootLayout);
            }
        }
    }


    /**
     * 累积进出的快捷Adapter
     */
    private class QuickAdapter extends CommonRecyclerAdapter<UserInfoModel> {

        /**
         * Rows for accumulated records, each with a more button for its uid; info.status false
         * turns the three texts red.
         */
        public QuickAdapter(Context context) {
            super(context, null, R.layout.layout_item_quick_way);
        }

        @Override
        public void convert(CommonRecyclerHolder holder, UserInfoModel data) {
            if (data == null) {
                return;
            }
            ImageView imageView = holder.getView(R.id.iv_avatar);
            Glide.with(App.getInstance()).load(AttachHelper.getMlogoUrl(data.avatar)).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(imageView);
            holder.setTextViewText(R.id.tv_name, data.username);
            holder.setTextViewText(R.id.tv_class, data.info.self);
            holder.setTextViewText(R.id.tv_message, data.info.message);

            holder.getView(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreDialog(data.uid);
                }
            });
            if (!data.info.status) {
                holder.setTextColor(R.color.text_color_red, R.id.tv_name, R.id.tv_class, R.id.tv_message);
            } else {
                holder.setTextColor(R.color.text_color, R.id.tv_name, R.id.tv_class, R.id.tv_message);
            }
        }
    }

    private class GateAdapter extends CommonRecyclerAdapter<GateInfoModel.GateInfoItem> {

        ArrayMap<Integer, Integer> map = new ArrayMap<>();

        /**
         * One card per gate item, each with its own nested record list, direction buttons and
         * confirmation dialog.
         */
        public GateAdapter(Context mContext) {
            super(mContext, null, R.layout.layout_pad_item_gate);
        }


        @Override
        public void convert(CommonRecyclerHolder holder, GateInfoModel.GateInfoItem item) {
            if (item == null) {
                return;
            }
            // Each bind builds a new layout manager and GateHeadAdapter for the nested list and
            // registers them by tunnel_id, replacing the entries of any earlier bind, so the ISUS
            // receiver inserts into the list currently on screen for that tunnel.
            RecyclerView recyclerView = holder.getView(R.id.recyclerView);
            LinearLayout open = holder.getView(R.id.ll_open);
            LinearLayout close = holder.getView(R.id.ll_close);
            LinearLayout twoDire = holder.getView(R.id.ll_two_dire);
            LinearLayout inSchool = holder.getView(R.id.ll_in);
            LinearLayout outSchool = holder.getView(R.id.ll_out);
            LinearLayout auto = holder.getView(R.id.ll_auto);
            TextView tvHead = holder.getView(R.id.tv_gate_name);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            GateHeadAdapter adapter = new GateHeadAdapter(mContext);
            recyclerView.setAdapter(adapter);

            // A recycled card keeps the listener of its earlier bind, so that one is dropped first.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Log.e("PadHomeLegacyActivity", "onScrollStateChanged");
                    // Any scroll of this nested list restarts idle tracking, so 10 s after
                    // scrolling stops the list returns to its newest record.
                    startBackTask(recyclerView, null);
                }
            });


            adapter.setData(item.mUserInfoModels);
            mGateHeadAdapterLongSparseArray.put(item.tunnel_id, adapter);
            mRecyclerViewLongSparseArray.put(item.tunnel_id, recyclerView);
            ListEmptyView emptyView = holder.getView(R.id.emptyView);
            if (item.mUserInfoModels == null || item.mUserInfoModels.size() == 0) {
                emptyView.setEmptyViewType(3);
                emptyView.setEmptyText("暂时没有更多数据");
            } else {
                emptyView.setEmptyViewType(0);
                emptyView.setVisibility(View.GONE);
            }
            // Cards without a physical gate show only the name and status text. setNoGateStatus
            // takes status minus 1, so status 1 is case 0, 常开, and status 6 is case 5, 自动.
            if (!item.hasGate) {
                TextView tvGateName = holder.getView(R.id.tv_gate_name);
                holder.setViewVisible(View.GONE, R.id.ll_gate_btn);
                setNoGateStatus(item.status - 1, tvGateName, holder);
                return;
            }
            // A card recycled from a gate-less item has its button row hidden.
            holder.setViewVisible(View.VISIBLE, R.id.ll_gate_btn);
            // The automatic button appears only for tunnels with timebasedDirect set.
            if (item.timebasedDirect) {
                auto.setVisibility(View.VISIBLE);
            } else {
                auto.setVisibility(View.GONE);
            }
            map.put(holder.position, item.status - 1);
            // Each direction button remembers the current status, puts the new one on the item at
            // once and calls setStatusNew with the confirm dialog. Confirm sends the change to the
            // server, while cancel, exit or a failed request put the remembered status back.
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = item.status;
                    item.status = 1;
                    setStatusNew(item, status, open, close, twoDire, inSchool, outSchool, auto, tvHead, holder, true, false);
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = item.status;
                    item.status = 5;
                    setStatusNew(item, status, open, close, twoDire, inSchool, outSchool, auto, tvHead, holder, true, false);
                }
            });
            twoDire.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int status = item.status;
                    item.status = 3;
                    setStatusNew(item, status, open, close, twoDire, inSchool, outSchool, auto, tvHead, holder, true, false);
                }
            });

            inSchool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = item.status;
                    item.status = 2;
                    setStatusNew(item, status, open, close, twoDire, inSchool, outSchool, auto, tvHead, holder, true, false);
                }
            });
            outSchool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = item.status;
                    item.status = 4;

                    setStatusNew(item, status, open, close, twoDire, inSchool, outSchool, auto, tvHead, holder, true, false);
                }
            });

            auto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = item.status;
                    item.status = 6;

                    setStatusNew(item, status, open, close, twoDire, inSchool, outSchool, auto, tvHead, holder, true, false);
                }
            });

            tvHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recyclerView.scrollToPosition(0);
                }
            });
            // Paints the current status without a dialog; beforeStatus 0 is never read because no
            // dialog is shown.
            setStatusNew(item, 0, open, close, twoDire, inSchool, outSchool, auto, tvHead, holder, false, false);
        }

        private void setNoGateStatus(int status, TextView view, CommonRecyclerHolder holder) {
            // Appends the status label to the gate name and colours the header. An empty name
            // leaves the header as it was, and an index outside 0 to 5 does nothing.
            switch (status) {
                case 0:
                    if (mData.get(holder.position) != null) {
                        if (!TextUtils.isEmpty(mData.get(holder.position).name)) {
                            view.setText(mData.get(holder.position).name + "(常开)");
                            setLines(view, sMaxLens, mData.get(holder.position).name + "(常开)");
                            view.setTextColor(getResources().getColor(R.color.gate_status_leave_often));
                        }
                    }
                    break;
                case 1:
                    if (mData.get(holder.position) != null) {
                        if (!TextUtils.isEmpty(mData.get(holder.position).name)) {
                            view.setText(mData.get(holder.position).name + "(进校)");
                            setLines(view, sMaxLens, mData.get(holder.position).name + "(进校)");
                            view.setTextColor(getResources().getColor(R.color.gate_status_leave));
                        }
                    }
                    break;
                case 2:
                    if (mData.get(holder.position) != null) {
                        if (!TextUtils.isEmpty(mData.get(holder.position).name)) {
                            view.setText(mData.get(holder.position).name + "(双向)");
                            setLines(view, sMaxLens, mData.get(holder.position).name + "(双向)");
                            view.setTextColor(getResources().getColor(R.color.gate_status_close));
                        }
                    }
                    break;
                case 3:
                    if (mData.get(holder.position) != null) {
                        if (!TextUtils.isEmpty(mData.get(holder.position).name)) {
                            view.setText(mData.get(holder.position).name + "(离校)");
                            setLines(view, sMaxLens, mData.get(holder.position).name + "(离校)");
                            view.setTextColor(getResources().getColor(R.color.gate_status_enter));
                        }
                    }
                    break;
                case 4:
                    if (mData.get(holder.position) != null) {
                        if (!TextUtils.isEmpty(mData.get(holder.position).name)) {
                            view.setText(mData.get(holder.position).name + "(常闭)");
                            setLines(view, sMaxLens, mData.get(holder.position).name + "(常闭)");
                            view.setTextColor(getResources().getColor(R.color.gate_status_enter_often));
                        }
                    }
                    break;
                case 5:
                    if (mData.get(holder.position) != null) {
                        if (!TextUtils.isEmpty(mData.get(holder.position).name)) {
                            view.setText(mData.get(holder.position).name + "(自动)");
                            setLines(view, sMaxLens, mData.get(holder.position).name + "(自动)");
                            view.setTextColor(getResources().getColor(R.color.gate_status_enter_often));
                        }
                    }
                    break;
            }
        }

        private void setStatusNew(GateInfoModel.GateInfoItem item, int beforeStatus, LinearLayout ll_open, LinearLayout ll_close, LinearLayout ll_two_direction, LinearLayout ll_in_school, LinearLayout ll_out_school, LinearLayout ll_auto, TextView tv_name, CommonRecyclerHolder holder, boolean isShowDialog, boolean isChangeAll) {
            // Selects exactly one direction button and relabels the header for item.status, then
            // asks for confirmation when isShowDialog is true. Confirm maps the status back to a
            // direction string and calls changeTunnelDirect. An error, cancel or exit restores
            // beforeStatus by calling this method again with isShowDialog false, so no second
            // dialog opens.
            switch (item.status) {          //门机状态 1：常开 5：常关 2:进校 4:离校 3：双向 6:自动
                case 1:
                    ll_open.setSelected(true);
                    ll_close.setSelected(false);
                    ll_two_direction.setSelected(false);
                    ll_in_school.setSelected(false);
                    ll_out_school.setSelected(false);
                    ll_auto.setSelected(false);
                    if (null != mData.get(holder.position) && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String format = mData.get(holder.position).name + "(常开)";
                        tv_name.setText(format);
                        setLines(tv_name, sMaxLens, format);
                        tv_name.setTextColor(getResources().getColor(R.color.gate_status_leave_often));
                    }

                    break;
                case 5:
                    ll_open.setSelected(false);
                    ll_close.setSelected(true);
                    ll_two_direction.setSelected(false);
                    ll_in_school.setSelected(false);
                    ll_out_school.setSelected(false);
                    ll_auto.setSelected(false);
                    if (null != mData.get(holder.position) && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String format = mData.get(holder.position).name + "(常闭)";
                        tv_name.setText(format);
                        setLines(tv_name, sMaxLens, format);
                        tv_name.setTextColor(getResources().getColor(R.color.gate_status_enter_often));
                    }

                    break;
                case 2:
                    ll_open.setSelected(false);
                    ll_close.setSelected(false);
                    ll_two_direction.setSelected(false);
                    ll_in_school.setSelected(true);
                    ll_out_school.setSelected(false);
                    ll_auto.setSelected(false);
                    if (null != mData.get(holder.position) && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String format = mData.get(holder.position).name + "(进校)";
                        tv_name.setText(format);
                        setLines(tv_name, sMaxLens, format);
                        tv_name.setTextColor(getResources().getColor(R.color.gate_status_leave));
                    }


                    break;
                case 4:
                    ll_open.setSelected(false);
                    ll_close.setSelected(false);
                    ll_two_direction.setSelected(false);
                    ll_in_school.setSelected(false);
                    ll_out_school.setSelected(true);
                    ll_auto.setSelected(false);
                    if (null != mData.get(holder.position) && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String format = mData.get(holder.position).name + "(离校)";
                        tv_name.setText(format);
                        setLines(tv_name, sMaxLens, format);
                        tv_name.setTextColor(getResources().getColor(R.color.gate_status_enter));
                    }

                    break;
                case 3:
                    ll_open.setSelected(false);
                    ll_close.setSelected(false);
                    ll_two_direction.setSelected(true);
                    ll_in_school.setSelected(false);
                    ll_out_school.setSelected(false);
                    ll_auto.setSelected(false);
                    if (null != mData.get(holder.position) && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String format = mData.get(holder.position).name + "(双向)";
                        tv_name.setText(format);
                        setLines(tv_name, sMaxLens, format);
                        tv_name.setTextColor(getResources().getColor(R.color.gate_status_close));
                    }

                    break;
                case 6:
                    ll_open.setSelected(false);
                    ll_close.setSelected(false);
                    ll_two_direction.setSelected(false);
                    ll_in_school.setSelected(false);
                    ll_out_school.setSelected(false);
                    ll_auto.setSelected(true);
                    if (null != mData.get(holder.position) && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String format = mData.get(holder.position).name + "(自动)";
                        tv_name.setText(format);
                        setLines(tv_name, sMaxLens, format);
                        tv_name.setTextColor(getResources().getColor(R.color.gate_status_leave));
                    }

                    break;
            }

            if (isShowDialog) {
                SyslogUtil.logI("访客管理 => 显示访客管理详情对话框！");
                Dialog dialog = new Dialog(PadHomeLegacyActivity.this, R.style.DialogNoBg);
                dialog.show();
                Window window = dialog.getWindow();
                if (window == null) return;
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) getResources().getDimension(R.dimen.x838_for_classbadge);
                params.height = (int) getResources().getDimension(R.dimen.x620_for_classbadge);
                window.setAttributes(params);
                window.setGravity(Gravity.CENTER);
                View view = LayoutInflater.from(PadHomeLegacyActivity.this).inflate(R.layout.pad_dialog_change_status, null, false);
                window.setContentView(view);
                LinearLayout ll_ok = view.findViewById(R.id.ll_ok);
                LinearLayout ll_cancel = view.findViewById(R.id.ll_cancel);
                ll_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        final String direction;

                        // Inverse of direct2Status: 6 timebased, 5 close, 4 exit, 3 duplex, 2
                        // entry and 1 bypass. For example, the leave button sets 4, and confirming
                        // sends exit.
                        switch (item.status) {

                            case 6:
                                direction = "timebased";
                                break;
                            case 5:
                                direction = "close";
                                break;
                            case 4:
                                direction = "exit";
                                break;
                            case 3:
                                direction = "duplex";
                                break;
                            case 2:
                                direction = "entry";
                                break;
                            case 1:
                                direction = "bypass";
                                break;
                            default:
                                direction = "";
                                break;
                        }
                        Log.e("PadHomeLegacyActivity", "tunnel_id:" + mData.get(holder.position).tunnel_id + "," + "direct:" + direction);
                        AppService.getInstance().changeTunnelDirect(mData.get(holder.position).tunnel_id, direction).doOnSubscribe(new Consumer<Disposable>() {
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
                            public void onNext(LslResponse response) {
                                Log.e("PadHomeLegacyActivity", "response:" + response.toString());
                                SyslogUtil.logI("设置闸机状态成功！闸机ID：" + mData.get(holder.position).tunnel_id + ",dir:" + direction);
                                Log.e("PadHomeLegacyActivity", "onNext: 设置闸机状态成功！闸机ID：" + mData.get(holder.position).tunnel_id + ",dir:" + direction);
                                map.put(holder.position, item.status);
                            }

                            @Override
                            public void onError(Throwable e) {
                                SyslogUtil.logE("设置闸机状态失败！" + e.getMessage());
                                Log.e("PadHomeLegacyActivity", "onNext: 设置闸机状态失败！" + e.getMessage());
                                ToastUtil.show("设置闸机状态失败！" + e.getMessage());
                                //还原原来状态
                                item.status = beforeStatus;
                                // The item is rolled back only on failure; on success it keeps the
                                // status the button set before the dialog opened.
                                setStatusNew(item, beforeStatus, ll_open, ll_close, ll_two_direction, ll_in_school, ll_out_school, ll_auto, tv_name, holder, false, true);
                                dismissLoading();
                            }

                            @Override
                            public void onComplete() {
                                dismissLoading();
                            }
                        });

                    }
                });

                ll_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        item.status = beforeStatus;
                        setStatusNew(item, beforeStatus, ll_open, ll_close, ll_two_direction, ll_in_school, ll_out_school, ll_auto, tv_name, holder, false, true);
                    }
                });

                view.findViewById(R.id.rl_exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        item.status = beforeStatus;
                        setStatusNew(item, beforeStatus, ll_open, ll_close, ll_two_direction, ll_in_school, ll_out_school, ll_auto, tv_name, holder, false, true);
                    }
                });
            }

        }


    }


    /**
     * Record list inside one gate card, newest first, with images that open the big-image dialog
     * and pass buttons that open the gate once in either direction.
     */
    private class GateHeadAdapter extends CommonRecyclerAdapter<UserInfoModel> {
        /**
         * True means the next press of either pass button starts a new pair. Both buttons share
         * this state, so pressing entry and then exit within 350 ms opens the gate in the exit
         * direction.
         */
        boolean isDouble = true;
        // This list's own press times: a press in another gate's list never completes a pair here
        long startTime = 0, endTime = 0;

        public GateHeadAdapter(Context mContext) {
            super(mContext, null, R.layout.layout_pad_item_gate_head);
        }


        @Override
        public void convert(final CommonRecyclerHolder holder, final UserInfoModel model) {
            if (model == null) {
                return;
            }
            ImageView ivAvatar = holder.getView(R.id.iv_avatar);
            ImageView ivAvatarParent = holder.getView(R.id.iv_avatar_parent);
            TextView tvName = holder.getView(R.id.tv_name);
            TextView tvClass = holder.getView(R.id.tv_class);
            TextView tvContact = holder.getView(R.id.tv_contact);
            TextView tvMessage = holder.getView(R.id.tv_message);

            Log.e("PadHomeLegacyActivity", "image:" + model.image);
            // Each image view is hidden when its URL is empty; aux_image fills the second image
            // view in the same way.
            if (!TextUtils.isEmpty(model.image)) {
                ivAvatar.setVisibility(View.VISIBLE);
                Glide.with(App.getInstance()).load(model.image).apply(new RequestOptions()
                        .error(com.welnoto.gate.R.mipmap.default_square)
                        .placeholder(com.welnoto.gate.R.mipmap.default_square)).into(ivAvatar);
            } else {
                ivAvatar.setVisibility(View.GONE);

            }
            if (!TextUtils.isEmpty(model.aux_image)) {
                ivAvatarParent.setVisibility(View.VISIBLE);
                Glide.with(App.getInstance()).load(model.aux_image).apply(new RequestOptions()
                        .error(com.welnoto.gate.R.mipmap.default_square)
                        .placeholder(com.welnoto.gate.R.mipmap.default_square)).into(ivAvatarParent);
            } else {
                ivAvatarParent.setVisibility(View.GONE);
            }


            tvName.setText(model.username);
            tvClass.setText("班级：" + model.group);
            tvContact.setText("联系人：" + model.contact);
            tvMessage.setText(model.message);

            // Alert records use the red text colour for all four texts, and other records the
            // normal colour.
            if (!model.alert) {
                holder.setTextColor(R.color.text_color, R.id.tv_name, R.id.tv_class, R.id.tv_contact, R.id.tv_message);
            } else {
                holder.setTextColor(R.color.text_color_red_ff584c, R.id.tv_name, R.id.tv_class, R.id.tv_contact, R.id.tv_message);
            }


            ivAvatarParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new ActionItem with ts 0 makes the big-image caption show the message
                    // followed by the record's time.
                    ActionModel.ActionItem data = new ActionModel.ActionItem();
                    data.uid = model.uid;
                    data.image = model.aux_image;
                    data.mtext = model.message;
                    data.ts = 0;
                    showMoreDialogBigImg(data, model.time);
                }
            });

            ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionModel.ActionItem data = new ActionModel.ActionItem();
                    data.uid = model.uid;
                    data.image = model.image;
                    data.mtext = model.message;
                    data.ts = 0;
                    showMoreDialogBigImg(data, model.time);
                }
            });


            holder.getView(R.id.btn_pass).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tunnel id comes from the record in this row, not from the gate card that
                    // holds the list.
                    Log.d("PadHomeLegacyActivity", "进校 id:" + mData.get(holder.position).tunnel_id);
                    openGateNew(holder, "entry");
                }
            });

            holder.getView(R.id.btn_pass_out).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("PadHomeLegacyActivity", "出校 id:" + mData.get(holder.position).tunnel_id);
                    openGateNew(holder, "exit");
                }
            });
        }

        // Opens the gate once only when the button is pressed twice within 350 ms
        private void openGateNew(final CommonRecyclerHolder holder, String dir) {
            // Press at 0 and then at 300 ms: 300 is within 350, so openGate is called once. Press
            // at 0 and then at 400 ms: nothing is sent, and the next press begins a new pair.
            if (isDouble) {
                startTime = System.currentTimeMillis();
                isDouble = false;
                return;
            }
            endTime = System.currentTimeMillis();
            isDouble = true;
            if ((endTime - startTime) <= 350) {
                AppService.getInstance().openGate(mData.get(holder.position).tunnel_id, dir)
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

                        SyslogUtil.logI("闸机单次放行成功！方向：" + dir);
                        if ("entry".equalsIgnoreCase(dir)) {
                            ToastUtil.show("闸机单次放行成功！方向：进校");
                        } else if ("exit".equalsIgnoreCase(dir)) {
                            ToastUtil.show("闸机单次放行成功！方向：出校");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("闸机单次放行失败！" + e.getMessage());
                        SyslogUtil.logE("闸机单次放行失败！" + e.getMessage());
                        Log.e("PadHomeLegacyActivity", "onError: 闸机单次放行失败！" + e.getMessage());
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoading();

                    }
                });


            }
        }
    }

}
