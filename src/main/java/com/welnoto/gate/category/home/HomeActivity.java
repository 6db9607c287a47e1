/*
 * Runs the main screen of a gate console. It shows live entry and exit records per tunnel, reads
 * cards from one of several reader types, and drives visitor registration, manual attendance,
 * leave lookup and gate control through dialogs. Pushes from the ISUS service arrive in
 * mISUSReceiver and are added newest first to mAllUserData and to either a tunnel's list or
 * mQuickUserDatas; they are cached in ACache under an index key plus a size key, then queued for
 * speech. Every reader path ends in the shared fields cardNum, or visitorName, visitorIdNum and
 * bitmap, and then in getUserUidAsync or checkInOut, which route by the static mType and
 * isVisitorCard. init must run first: it builds the cache, presenter and reader and asks for
 * tunnels, whose reply in consoleGetTunnels resets the tunnel rows before getOldData reloads
 * cached records into them.
 */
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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

import android.Manifest;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import butterknife.OnClick;
import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hikvision.dmb.util.InfoUtilApi;
import com.hikvision.smarteyes.certface.Record;
import com.hikvision.smarteyes.smartdev.SmartDevMgr;
import com.hikvision.smarteyes.smartdev.android.SoloFrMgr;
import com.hikvision.smarteyes.smartdev.data.DevInfo;
import com.hikvision.smarteyes.smartdev.data.DevSmartDataEvent;
import com.hikvision.smarteyes.smartdev.data.SmartDevReady;
import com.nanchen.compresshelper.CompressHelper;
import com.nanchen.wavesidebar.FirstLetterUtil;
import com.nanchen.wavesidebar.WaveSideBarView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.telvetor.UsbBase;
import com.telvetor.UsbSam;
import com.telvetor.invsIdCard;
import com.telvetor.invswlt;
import com.welnoto.gate.App;
import com.welnoto.gate.AppService;
import com.welnoto.gate.GlideApp;
import com.welnoto.gate.base.WrapContentGridLayoutManager;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.base.adapter.ListenerWithPosition;
import com.welnoto.gate.base.adapter.RecyclerViewDivider;
import com.welnoto.gate.category.pin.revise.RevisePinActivity;
import com.welnoto.gate.category.splash.SplashActivity;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.model.CameraModel;
import com.welnoto.gate.model.CardModel;
import com.welnoto.gate.model.ClassModel;
import com.welnoto.gate.model.GateParameter;
import com.welnoto.gate.model.LeaveInfo;
import com.welnoto.gate.model.Schoolinfo;
import com.welnoto.gate.model.StudentListModel;
import com.welnoto.gate.model.TunnelModel;
import com.welnoto.gate.model.VisitorModel;
import com.welnoto.gate.model.VisitorRecordModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.util.AttachHelper;
import com.welnoto.gate.util.PhotoUtil;
import com.welnoto.gate.util.ScreenUtil;
import com.welnoto.gate.util.SharedPreferencesHelper;
import com.welnoto.gate.view.BubbleSeekBar;
import com.welnoto.gate.view.CustomPopWindow;
import com.welnoto.gate.view.SkinCompatBubbleSeekBar;
import com.welnoto.gate.view.SkinCompatSwitchButton;
import com.welnoto.gate.view.SwitchButton;
import com.welnoto.gate.view.WrapContentLinearLayoutManager;
import com.welnoto.gate.view.camera.CameraDialog;
import com.welnoto.gate.view.wheel.NumericWheelAdapter;
import com.zr.addressselector.AddressSelector;
import com.zr.addressselector.listener.OnAddressSelectedListener;
import com.zr.addressselector.model.Grade;
import com.zr.addressselector.model.Student;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Collator;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import net.ischool.isus.ISUS;
import net.ischool.isus.preference.PreferenceManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;
import skin.support.utils.SkinPreference;

public class HomeActivity extends BaseTopActivity implements HomeContract.View, CameraView.ReloadCameraListListener, AlarmView.AlarmViewMoreListener, AttendView.AttendViewListener, MoreRecordAdapter.MoreRecordAdapterListener, CardSettingsView.CardSettingsListener, LeaveAdapter.LeaveDetailListener, SerialPortListener {


    /**
     * 倒计时 用于无操作返回到主页面
     */
    private static Timer mBackTimer;
    /**
     * Message code that MyTimerTask sends to TimeHandler after ten idle seconds; TimeHandler
     * ignores any other what value, so both sides must use this constant.
     */
    private static final int GET_TIME_MSG_CODE_STATUS = 0x1001;
    /**
     * Time of the last scroll or back-to-top request, set by startBackTask on the main thread and
     * read by MyTimerTask on the Timer thread. It is static, so every instance of this activity in
     * the process shares it.
     */
    private static long mLastActionTime;
    /**
     * Which right-hand pane is showing, TYPE_CAMERA or TYPE_CARD_SETTINGS. It is static, so it
     * keeps its value when the activity is recreated; init sets it to TYPE_CARD_SETTINGS only when
     * a tunnel id is stored and otherwise leaves the old value. Card reads go on to
     * getUserUidAsync only in the card settings pane, unless isVisitorCard is set.
     */
    private static int mType;
    /**
     * Pending lock-screen countdown. setLockScreen disposes the old one before it starts a new
     * one, so only one countdown is ever live.
     */
    private static Disposable mDisposable;
    private static final String TAG = "HomeActivity";
    /**
     * Values of mType. handleSelect flips between exactly these two, and
     * selectCameraOrCardSettings acts on nothing else.
     */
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

    /**
     * Empty-state view of the quick list. getOldData sets type 3 with a message when nothing is
     * cached, and the receiver sets type 0 when a record lands in mQuickUserDatas.
     */
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;

    @BindView(R.id.ll_right_content)
    LinearLayout mRightContent;
    @BindView(R.id.tv_quick_way)
    TextView mTvQuickWay;
    /**
     * Input that catches keystrokes from a reader of type 1, which types the card number as key
     * events. handleSimulationICReader makes it visible and focused, and keeps the soft keyboard
     * closed.
     */
    @BindView(R.id.et_ic_content)
    EditText mIcContent;
    @BindView(R.id.img_select_icon)
    ImageView mIcon;

    /**
     * Horizontal list of tunnel rows, bound to mGateAdapter in init; each row holds its own nested
     * record list.
     */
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
    /**
     * Created in init before any presenter call. The view methods that carry its results, such as
     * consoleGetTunnels, setHasPermit and getCameraList, are implemented below.
     */
    private HomePresenter mPresenter;
    QuickAdapter mQuickAdapter;
    /**
     * Adapter of the tunnel rows. Its data is mGateInfoItems, which getInitGateHeadData and
     * getOldData pass to it again after each change.
     */
    GateAdapter mGateAdapter;
    /**
     * Line limit passed to setLines for gate names; a longer name is cut to its tail behind a
     * leading ellipsis.
     */
    private static final int sMaxLens = 2;

    /**
     * Ten-second auto-close timer for lossCardDialog. startMissTime cancels the previous one
     * before it creates a new one, so a new lost-card push restarts the countdown.
     */
    Timer mTimer;
    /**
     * Created together with mBackTimer in startBackTask. It holds the RecyclerViews that are
     * scrolled back to the top when the idle time runs out.
     */
    private TimeHandler mBackHandler;
    /**
     * Cache keys for push records. SIZE_KEY holds the count as text, and CACHE_KEY plus an index
     * holds one record. The record written when the list reached n items goes to index n-1, so
     * index 0 is the oldest. getOldData builds the same strings from HomeActivity.class.getName(),
     * which equals the literal prefix here.
     */
    private static final String CACHE_KEY = "com.welnoto.gate.category.home.HomeActivity" + "_CACHE_KEY";
    /**
     * Same layout as the record keys: SIZE_LOST_CARD_KEY holds the count, and CACHE_LOST_CARD_KEY
     * plus index n-1 holds the card added when the list reached n entries.
     */
    private static final String CACHE_LOST_CARD_KEY = "com.welnoto.alarm.main.MainActivity" + "_CACHE_LOST_CARD_KEY";
    private static final String SIZE_KEY = "com.welnoto.gate.category.home.HomeActivity" + "_SIZE_KEY";
    private static final String SIZE_LOST_CARD_KEY = "com.welnoto.alarm.main.MainActivity" + "_SIZE_LOST_CARD_KEY";
    ACache mACache;
    /**
     * SharedPreferences keys for the two speech switches. init reads both with a default of true,
     * and the voice dialog writes them as soon as a switch changes.
     */
    public static final String CONFIG_SWITCH_NORMAL = "config_switch_normal";
    public static final String CONFIG_SWITCH_EXCEPTION = "config_switch_exception";
    /**
     * Set to this in init and passed to alarmView with each data update, so the alarm view's more
     * button comes back to moreCallback here.
     */
    private AlarmView.AlarmViewMoreListener mAlarmViewMoreListener;
    // 副屏展示
    /**
     * 副屏
     */
    private IPresentation presentation;
    /** 身份证刷卡提示弹框 */
    Dialog cardAlarmDialog;
    public static final int IS_NEW_API = 1;
    //语音播报
    private boolean switchNormal = false;
    /**
     * Mirror of CONFIG_SWITCH_EXCEPTION. When it is false, startNewVoiceLogicSecond skips records
     * whose alert flag is true, as switchNormal does for records with alert false.
     */
    private boolean switchException = false;
    /**
     * 是否是访客卡
     */
    //是否访客刷卡
    private boolean isVisitorCard = false;
    /**
     * 当前的事件 入 出 双 旁路 自动判断
     */
    public static final String EVENT_TIMEBASED = "timebased";
    /**
     * Direction strings sent to the server. direct2Status and setStatusNew use the same literal
     * values to convert between them and seek bar positions 0 to 5.
     */
    public static final String EVENT_DUPLEX = "duplex";
    public static final String EVENT_ENTERY = "entry";
    public static final String EVENT_EXIT = "exit";
    public static final String EVENT_BYPASS = "bypass";
    public static final String EVENT_AUTO = "";
    public static final String EVENT_SUSPICIOUS = "suspicious";
    public static final String EVNET_ARRIVE = "arrive";
    public static final String EVENT_CLOSE = "close";
    /**
     * Intent extra key that init reads into model; a value of "3" makes startPresentation open the
     * secondary display.
     */
    public static final String MODEL_ASSIST = "assist";
    /**
     * Digits collected from the key events of a type-1 reader. handleSimulationICReader empties it
     * when a non-digit key ends the number.
     */
    private StringBuilder cardBuilder = new StringBuilder();
    //自己IC卡
    //======================================= USB设备相关 ==========================================
    private HdosUsbDeviceLib usbDeviceLib;
    // 身份证读卡器
    private publicSecurityIDCardLib iDCardDevice;
    /**
     * 串口 读卡
     */
    private SerialPortUtil serialPortUtil;
    //串口是否初始化
    private boolean isSerialInit = false;
    /**
     * Card callback for reader type 9, registered by InfoUtilApi.swingCard in startCard and
     * removed in releaseCardReader. It is a binder stub, so its calls can arrive off the main
     * thread; the body is therefore posted with runOnUiThread before it touches fields and
     * dialogs.
     */
    private SwingCardCallback hkCardReader = new SwingCardCallback.Stub() {
        @Override
        public void getInfo(final String card) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (card != null) {
                        // The reader sends text with a colon. Only the part after the first colon
                        // is used, read as a decimal number; text with no colon is ignored.
                        String[] strings = card.split(":");
                        if (strings.length > 1) {
                            try {
                                // The decimal value becomes upper-case hex, is left-padded to
                                // eight digits and is prefixed with "D5D6". For example,
                                // "x:305419896" gives hex 12345678 and then "D5D612345678", and
                                // "x:255" gives "D5D6000000FF". A hex value longer than eight
                                // digits is kept whole.
                                String cardNum16 = Long.toHexString(Long.parseLong(strings[1]));
                                cardNum = "D5D6" + addZeroForNum(cardNum16.toUpperCase(), 8);
                                SyslogUtil.logI("读IC卡成功！卡号为：" + cardNum);
                                Log.e(TAG, "读IC卡成功！卡号为：" + cardNum);
                                ToastUtil.show(cardNum);
                                // A good read closes the swipe prompt, if one is open, before the
                                // lookup starts.
                                if (cardAlarmDialog != null && cardAlarmDialog.isShowing()) {
                                    cardAlarmDialog.dismiss();
                                }
                                // The number is looked up only in swipe-query mode or in the card
                                // settings pane; otherwise it is only shown in the toast.
                                if (isVisitorCard || mType == TYPE_CARD_SETTINGS) {
                                    getUserUidAsync(cardNum);
                                }
                            } catch (Exception e) {
                                // Long.parseLong throws on text that is not a decimal long, and
                                // the read is then dropped with only a stack trace.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    };
    /**
     * Last card number read: once set, it is always "D5D6" plus at least eight hex digits.
     * readOurCard and handleSimulationICReader clear it to "" before reading.
     */
    private String cardNum;
    //是否分离考勤
    private boolean isIndependent = false;
    /**
     * consoleGetTunnels sets this when any tunnel is not independent. Together with isIndependent
     * it picks the alarm layout or the attendance layout.
     */
    private boolean isQuick = false;
    private boolean hasGate = false;
    /**
     * Created by initBaiduMSC in MIX mode. If its creation fails, the failure is logged and
     * initialisation goes on.
     */
    OfflineResource offlineResource;
    /**
     * Offline model files that initBaiduMSC passes to the synthesizer as its text and speech model
     * parameters when ttsMode is MIX.
     */
    private static String TEMP_DIR = "/sdcard/baiduTTS";
    private static String TEXT_FILENAME = TEMP_DIR + "/" + "bd_etts_text.dat";
    private static String MODEL_FILENAME =
            TEMP_DIR + "/" + "bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0.0_20170512.dat";
    /**
     * MIX makes initBaiduMSC load the offline resources, authenticate and set the model files; any
     * other mode skips those three steps.
     */
    private TtsMode ttsMode = TtsMode.MIX;
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * Speech engine, first set on the Timer thread by initBaiduMSC, so it stays null until the
     * first attempt. startNewLogicSecond and showVisitorVoice check for null, and onDestroy stops
     * and releases it.
     */
    SpeechSynthesizer mSpeechSynthesizer;
    /**
     * Alarm sound created in init from R.raw.alarm3 and released in onDestroy.
     */
    MediaPlayer mPlayer;
    /**
     * Value of the MODEL_ASSIST extra; only "3" has an effect, in startPresentation.
     */
    private String model;
    String mPakName;
    /** 地址选择器中选中的学校类型 */
    SchoolType mSchoolType;
    /**
     * True only after initTts returned 0. While it is false, startNewVoiceLogicSecond speaks
     * nothing, but the queued item is still removed.
     */
    boolean isReady;
    //图片文件地址(相机拍照)
    protected Uri tempUri;
    /**
     * Whether the guard may approve or refuse visitors, set through setHasPermit. Without it the
     * pass and refuse buttons are hidden, and the status dialog's click handlers also refuse to
     * act.
     */
    private boolean hasPermit = false;
    private int idReaderType = 0;
    /**
     * dialog
     */

    /** 「补录考勤」- 界面 */
    ImageView ivAvatar;
    /**
     * Start and end time views of the current visitor form. showVisitorDialog reassigns them, and
     * showSelectTimeDialog writes the chosen times into them.
     */
    TextView tvTimeStart;
    TextView tvTimeEnd;
    /**
     * Hour and minute wheels of the time dialog. They are fields because initHour and initMins
     * configure them after showSelectTimeDialog finds them.
     */
    WheelView hour;
    WheelView mins;
    //=================================== 身份证参数相关 =============================================
    Bitmap bitmap;
    /**
     * Package name, set in init and passed to getBmpfileData when an ID card photo is read.
     */
    private String pkName;
    /**
     * Teacher picked in the select dialog. It is copied to the form's label on OK and restored
     * when the dialog is left with exit.
     */
    String teacherName;
    /**
     * Most recent lost-card dialog. startMissTime's timer dismisses whichever dialog this field
     * holds when it fires.
     */
    Dialog lossCardDialog;
    //访客记录列表
    Dialog visitorRecordDialog;
    /**
     * Open camera dialog; showCameraDialog replaces it after dismissing any that is still showing.
     */
    CameraDialog cameraDialog;
    /**
     * Adapter of the open visitor record dialog. getVisitorRecordList writes each fetched page
     * into it, so it must be set before that call.
     */
    VisitorRecordAdapter visitorAdapter;
    /**
     * Views of the visitor dialogs, kept as fields so that onActivityResult,
     * showVisitorSelectDialog and the page buttons can reach them.
     */
    TextView btnVisitorBefore;
    TextView btnVisitorNext;
    ImageView visitorIvAvatar;
    TextView visitorTvAvatar;
    LinearLayout visitorLayoutSelect;
    TextView visitorTvSelect;
    /**
     * Photo file uploaded with the visitor form, taken from the ID card picture or from the
     * camera. Null means there is no photo, and commit is then blocked.
     */
    File visitorFile;
    //====================================== 类定义的相关变量 =======================================
    /** 访客姓名 */
    String visitorName;
    /**
     * ID number of the last ID card read. checkInOut, the resident registration and the visitor
     * form all read this field rather than a parameter.
     */
    String visitorIdNum;
    /**
     * Visit times as strings ending in "HH:mm:00" after a date. showVisitorDialog and
     * showSelectTimeDialog build them, and commit compares them through TimeUtil.getVisitorLong.
     */
    String visitorStartTime;
    String visitorEndTime;
    //所有的通道信息列表
    private List<GateInfoModel.GateInfoItem> mGateInfoItems = new ArrayList<>();
    /**
     * Records that no independent tunnel took, newest first; this is the list alarmView shows.
     */
    private List<UserInfoModel> mQuickUserDatas = new ArrayList<>();
    /**
     * Every push record, newest first. Its size is what SIZE_KEY stores, and the secondary display
     * shows this list.
     */
    private List<UserInfoModel> mAllUserData = new ArrayList<>();

    // 网络连接广播
    NetworkConnectChangedReceiver mReceiver = new NetworkConnectChangedReceiver();
    /**
     * Timer that calls initBaiduMSC every two seconds until it succeeds; stopBaiduMSCTimer cancels
     * it from inside initBaiduMSC.
     */
    private Timer baiduTimer;
    private BaiduMSCTimerTask baiduTimerTask;
    /**
     * Read on the Timer thread by InvsIdCardTimerTask and set to null on the main thread by
     * stopInvsIdCard. It is volatile so that the timer thread sees the null and stops posting
     * reads.
     */
    private volatile InvsIdCardHandler mInvsHandler;
    /**
     * Message code that InvsIdCardTimerTask posts to InvsIdCardHandler, which then runs one read
     * attempt.
     */
    private static final int INVSIDCARD_TIME_MSG_CODE = 0x1009;
    /**
     * Polling timer for reader type 3; it lives from startInvsIdCard until stopInvsIdCard.
     */
    private Timer mInvsTimer;
    /**
     * Set by initBaiduMSC; once it is true, BaiduMSCTimerTask returns without retrying.
     */
    private boolean isInitSuccess = false;
    /**
     * Skin chosen in the skin dialog but not yet applied; the choice takes effect only when
     * ll_skin is tapped.
     */
    boolean isWhite = false;
    /**
     * Stops a second ID card read loop from starting. It is set when readIDCard starts and cleared
     * when a card is read, or when the prompt's close button stops a live retry.
     */
    boolean readIdCardNow = false;
    /**
     * Same guard for the student card loop in readOurCard. It stays true through the one-second
     * retries and is cleared only on a good read.
     */
    boolean readOurCardNow = false;
    /**
     * Idle seconds before the secondary display shows its lock screen: 180 means three minutes
     * after the last touch or push.
     */
    private static final int LOCK_SCREEN_TIME = 180;
    /**
     * Direction sent with each tunnel event. It starts as "entry" and changes when the card
     * settings dialog in setStatus is confirmed.
     */
    private String tunnelSwipeDire = EVENT_ENTERY;
    /**
     * startTime and endTime belong to the activity, not to a row. The two-tap timing is shared by
     * every gate row and by both the entry and exit buttons; a pair counts only on one button.
     */
    long startTime = 0, endTime = 0;
    /**
     * Code passed to getCameraList by the camera button. When getCameraList sees this code it
     * opens a camera dialog; any other code, such as a gate count, fills cameraView.
     */
    private static final int SPECIAL_SIZE = 273;
    /**
     * Toggles on every tap of btn_record: a true value marks the first tap of a pair, false the
     * second. The fields live on the activity, so a half-finished pair carries over to the next
     * dialog.
     */
    //双击
    boolean doubleFlag = true;
    /**
     * Nested record adapter and record list of each tunnel row, keyed by tunnel_id.
     * GateAdapter.convert puts both when a row is bound, and the receiver inserts new records into
     * them directly.
     */
    LongSparseArray<GateHeadAdapter> mGateHeadAdapterLongSparseArray = new LongSparseArray<>();
    LongSparseArray<RecyclerView> mRecyclerViewLongSparseArray = new LongSparseArray<>();
    /**
     * Handles broadcasts with action "net.ischool.isus.command"; it is registered in init and
     * unregistered in onDestroy. The type in the "args" bundle picks one of three paths:
     * console_notify adds a gate record, visitor_notify opens a visitor status dialog, and
     * lostcard_notify shows and records a lost card. Any other type is only logged.
     */
    private BroadcastReceiver mISUSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: 收到了广播");
            if (TextUtils.equals(intent.getAction(), "net.ischool.isus.command")) {
                // bundle.getString is called on the extra without a null check, so a broadcast
                // with this action must carry an "args" bundle.
                Bundle bundle = intent.getBundleExtra("args");
                String type = bundle.getString("type");
                if (TextUtils.equals(type, "console_notify")) {
                    String content = bundle.getString("content");
                    SyslogUtil.logI("闸机预警收到了推送广播，content:" + content);
                    Log.e(TAG, "闸机预警收到了推送广播，content:" + content);
                    // Gson returns null for null content, such as the test button sends, and the
                    // handler stops there.
                    UserInfoModel userInfoModel = new Gson().fromJson(content, UserInfoModel.class);
                    if (userInfoModel == null) return;
                    // With ts 0 the display time is the current local time; otherwise ts is
                    // formatted.
                    if (userInfoModel.ts == 0) {
                        userInfoModel.time = TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
                    } else {
                        userInfoModel.time = TimeUtil.mills2String(userInfoModel.ts);
                    }
                    // A new alarm interrupts any speech in progress, so the newest record is
                    // spoken at once.
                    if (voiceIsPlaying) {
                        Log.d(TAG, "停止正在播放的语音");
                        mSpeechSynthesizer.stop();
                    }

                    // Both branches leave the queue holding only this record, so older unspoken
                    // alarms are dropped.
                    if (voiceInfos.size() == 0) {
                        voiceInfos.add(userInfoModel);
                    } else {
                        voiceInfos.clear();
                        voiceInfos.add(userInfoModel);
                    }
                    // Cleared so that onSpeechFinish in startNewLogicSecond goes on with the queue
                    // instead of stopping as it does after a visitor phrase.
                    isVisitor = false;
                    startNewLogicSecond(VOICE_TYPE_ALARM);



                    // only an independent tunnel with the same id takes the record; otherwise it goes to the quick list
                    boolean flag = true;
                    // The record is added both to the item's model list and to the nested adapter,
                    // so the list and what the row shows stay in step; scrollToPosition(0) then
                    // brings the new record into view.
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
                        // Quick-list path: alarmView gets the whole list plus the new record, and
                        // the empty view switches to type 0.
                        mQuickUserDatas.add(0, userInfoModel);
                        alarmView.setAlarmData(mQuickUserDatas, userInfoModel, mAlarmViewMoreListener);
                        mEmptyView.setEmptyViewType(0);
                    }

                    mAllUserData.add(0, userInfoModel);
                    // The secondary display gets the full list and leaves its lock screen, and the
                    // idle countdown restarts as a touch would restart it.
                    if (presentation != null) {
                        presentation.showNotificationInfo(mAllUserData, userInfoModel);
                        presentation.showLockScreen(false);
                        setLockScreen();
                    }

                    // The index of this record's cache entry is the new size minus one. For
                    // example, with two records cached, the third push makes the size 3, writes
                    // "3" under SIZE_KEY and stores the record under CACHE_KEY + 2.
                    int position = mAllUserData.size() - 1;

                    // Both entries get the same lifetime argument, 86400 * 100 = 8,640,000. The
                    // size is written first, then the record at the new index.
                    mACache.put(SIZE_KEY, "" + mAllUserData.size(), 86400 * 100);
                    mACache.put(CACHE_KEY + position, mAllUserData.get(0), 86400 * 100);


                    Log.e(TAG, "onReceive: 最后存的size：" + mQuickUserDatas.size());
                } else if (TextUtils.equals(type, "visitor_notify")) {
                    // The content is JSON whose idNumber opens the status dialog for that visitor.
                    // A missing field or bad JSON throws JSONException, which is only logged.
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
                    // Both branches start the ten-second close timer and show a new dialog. The
                    // first also dismisses the dialog still open, so only the newest lost card is
                    // on screen.
                    LossCardModel lossCardModel = new Gson().fromJson(content, LossCardModel.class);
                    if (lossCardDialog != null && lossCardDialog.isShowing()) {
                        lossCardDialog.dismiss();
                        startMissTime();
                        showLossCardDialog(lossCardModel);
                    } else {
                        startMissTime();
                        showLossCardDialog(lossCardModel);
                    }
                    // The card is queued for speech, then added at the front of mLossCardModels
                    // and cached with the same index scheme as push records.
                    voiceLossCards.add(lossCardModel);
                    startNewLogicSecond(VOICE_TYPE_LOSS_CARD);
                    mLossCardModels.add(0, lossCardModel);
                    // For example, with four lost cards recorded, the fifth makes the size 5 and
                    // is stored under CACHE_LOST_CARD_KEY + 4.
                    int position = mLossCardModels.size() - 1;
                    mACache.put(SIZE_LOST_CARD_KEY, "" + mLossCardModels.size(), 86400 * 100);
                    mACache.put(CACHE_LOST_CARD_KEY + position, mLossCardModels.get(0), 86400 * 100);

                    Log.e(TAG, "卡片丢失: 最后存的size：" + mLossCardModels.size());
                } else {
                    Log.e(TAG, "onReceive: 本条推送信息type错误：" + bundle.toString());
                    SyslogUtil.logN("ISUS推送的消息type错误，本次type为：" + bundle.getString("type"));
                    SyslogUtil.logN("本条错误信息详情为：" + bundle.toString());
                }


            }
        }
    };


    /**
     * Queue selector for startNewLogicSecond and startNewVoiceLogicSecond: VOICE_TYPE_ALARM reads
     * voiceInfos and VOICE_TYPE_LOSS_CARD reads voiceLossCards.
     */
    private static final int VOICE_TYPE_ALARM = 0;
    private static final int VOICE_TYPE_LOSS_CARD = 1;

    /**
     * Pending alarm speech, head spoken first; the receiver keeps at most one item in it.
     */
    List<UserInfoModel> voiceInfos = new ArrayList<>();
    /**
     * Pending lost-card speech. Each item triggers only the fixed phrase and is removed when its
     * turn comes.
     */
    List<LossCardModel> voiceLossCards = new ArrayList<>();
    /**
     * Set by the speech listener: true from onSpeechStart until onSpeechFinish or onError. The
     * receiver checks it to interrupt speech.
     */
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
    /** 拍摄的图片文件 */
    File mAttendanceFile;
    /** 考勤录入选中的班级 ID */
    long mAttendanceGid;
    /** 考勤类型：1 入校，2 出校 */
    int mAttendanceType;
    /** 考勤录入选中的学生 uid */
    long mAttendanceUid;
    //======================================= 「考勤操作」相关弹框 ===================================
    /** 「考勤录入」对话框是否正在显示 */
    boolean isAttendance = false;
    /**
     * Set by getPhotoPermission on behalf of AttendView. It makes onActivityResult hand the photo
     * to attendView, and is cleared once used.
     */
    boolean isNewAttendance = false;
    //请假弹窗
    Dialog leaveDialog = null;
    //请假详情弹窗
    Dialog leaveDetailDialog = null;
    /**
     * Visitor record paging: page numbers start at 1, with ten rows a page. The index is kept
     * between openings of the record dialog.
     */
    int visitorPageIndex = 1;
    int visitorPageSize = 10;
    /**
     * True when the last fetched page had fewer than visitorPageSize rows; the next button refuses
     * to advance while it is set.
     */
    boolean isEndPage = false;
    /**
     * Uid of the visited teacher, -1 when none is chosen. showVisitorDialog resets it, and commit
     * requires another value.
     */
    long mTeacherUid = -1L;
    /**
     * Teacher list shared with the ContactsAdapter of the select dialog, so clearing and refilling
     * it updates that adapter once notifyDataSetChanged runs.
     */
    List<TeacherModel> contacts = new ArrayList<>();
    /**
     * One-shot flag set after approving a waiting entry. The next status dialog that shows status
     * 2 reads it, shows entry allowed instead of exit needed, and clears it.
     */
    boolean isFromPass = false;
    /**
     * True while a visitor phrase is spoken, so onSpeechFinish returns early and no queued alarm
     * follows it. The alarm path sets it back to false.
     */
    boolean isVisitor = false;
    /**
     * Lost cards, newest first. getOldLossCardData restores them and each lostcard_notify push
     * adds one; the record dialog lists them as they are.
     */
    private List<LossCardModel> mLossCardModels = new ArrayList<>();
    int sampleCount = 0;
    /** 读卡失败后重新读卡的定时器 */
    private Disposable countDownDisposable;

    @Override
    protected int getLayoutId() {
        Log.e(TAG, "getLayoutId");
        return R.layout.activity_home;
    }

    /**
     * Registers the network receiver on every resume, paired with the unregisterReceiver in
     * onPause. unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so the two calls must stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("HomeActivity", "onResume");
        // Writes 0 to CONFIG_FIRST_CODE whenever this screen resumes; home2Splash writes 1 just
        // before it opens the splash screen.
        SharedPreferencesHelper.getInstance().put(SplashActivity.CONFIG_FIRST_CODE, 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mReceiver, filter);
        // The title's centre text is shown while the network is down and hidden when it comes
        // back.
        mReceiver.setNetContentListener(new NetworkConnectChangedReceiver.NetContentListener() {
            @Override
            public void netContent(boolean netWorkConnection) {
                if (netWorkConnection) {
                    Log.e("HomeActivity", "netContent: 网络连接");
                    mTitleView.setTvCenterVisiblity(View.GONE);
                } else {
                    Log.e("HomeActivity", "netContent: 网络未连接");
                    mTitleView.setTvCenterVisiblity(View.VISIBLE);
                }
            }
        });
        // Video resumes, and a new secondary display presentation is created, since onPause
        // dismisses the old one.
        cameraView.resumeVideo();
        startPresentation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("HomeActivity", "onPause");
        // Undoes onResume: the receiver, the video and the secondary display.
        unregisterReceiver(mReceiver);
        cameraView.pauseVideo();
        if (presentation != null) presentation.dissmissPresentation();
    }

    /**
     * Order matters here. The cache and presenter exist before the push receiver is registered,
     * because a push uses mACache at once. The card reader is opened before
     * selectCameraOrCardSettings, which may start reading from it. The tunnel request goes out
     * early, and its reply fills the rows.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mACache = ACache.get(this);
        mPresenter = new HomePresenter(this);
        Intent intent = getIntent();
        if (intent != null) {
            model = intent.getStringExtra(MODEL_ASSIST);
        }
        // 启动统一推送框架ISUS
        ISUS.Companion.getInstance().startService();
        SyslogUtil.logI("进入到应用主页面，启动统一推送框架ISUS！");
        Log.e("HomeActivity", "进入到应用主页面，启动统一推送框架ISUS！");
        // Registered here and unregistered in onDestroy, so pushes keep arriving while the
        // activity is paused.
        registerReceiver(mISUSReceiver, new IntentFilter("net.ischool.isus.command"));

        mGateAdapter = new GateAdapter(this);
        // Tunnel rows scroll horizontally, one column per tunnel.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mGateAdapter);

        mPlayer = MediaPlayer.create(this, R.raw.alarm3);

        // 读卡器初始化
        initCardReader();

        // The lock button is hidden when the stored lock-screen setting is 0.
        if (PreferenceManager.Companion.getInstance().getLockScreen()== 0) {
            mLockLayout.setVisibility(View.GONE);
        }
        // Both requests answer asynchronously, through setHasPermit and consoleGetTunnels.
        mPresenter.getGuardVisitorPermit();
        // 获取通道列表
        mPresenter.consoleGetTunnels();

        if (!TextUtils.isEmpty(PreferenceManager.Companion.getInstance().getSchoolName())) {
            mSchoolName.setText(PreferenceManager.Companion.getInstance().getSchoolName());
        }
        if (!TextUtils.isEmpty(PreferenceManager.Companion.getInstance().getSchoolLogo())) {
            // The school logo is cropped to a circle, with a placeholder until it loads; nothing
            // is loaded when no logo is stored.
            GlideApp.with(this).load(PreferenceManager.Companion.getInstance().getSchoolLogo()).circleCrop().placeholder(R.mipmap.avatar_school).into(mSchoolIcon);
        }

        cameraView.setmReloadListener(this);
        mAlarmViewMoreListener = this;
        // 权限申请
        new RxPermissions(this)
                .request(Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_SETTINGS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE)
                .subscribe(new Consumer<Boolean>() {
                    // The speech retry timer starts whatever the grant result is; the boolean is
                    // not read.
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        startBaiduMSCTimer();
                    }
                });
        // Only a stored tunnel id switches to the card settings pane; with 0, the static mType
        // keeps its previous value.
        if (PreferenceManager.Companion.getInstance().getTunnelId() != 0) { mType = TYPE_CARD_SETTINGS; }
        selectCameraOrCardSettings();
        // Stored values are read back as Boolean, and both default to true when they were never
        // set.
        switchNormal = (boolean) SharedPreferencesHelper.getInstance().getSharedPreference(CONFIG_SWITCH_NORMAL, true);
        switchException = (boolean) SharedPreferencesHelper.getInstance().getSharedPreference(CONFIG_SWITCH_EXCEPTION, true);

        pkName = getPackageName();
    }

    /**
     * Left-pads str with '0' until it has strLength characters; longer input comes back unchanged.
     * For example, ("1A2B", 8) gives "00001A2B", and ("123456789", 8) gives "123456789".
     */
    private String addZeroForNum(String str, int strLength) {
        int strLen = str.length();
        if (strLen < strLength) {
            while (strLen < strLength) {
                StringBuilder sb = new StringBuilder();
                sb.append("0").append(str);// 左补0
                str = sb.toString();
                strLen = str.length();
            }
        }

        return str;
    }

    /**
     * Opens the reader chosen by the stored reader type, once at start-up. Type 2 creates the USB
     * card library and the ID card library, 3 checks the USB device, 4 and 7 open the serial port,
     * and 9 starts the SmartDevMgr device. Type 1 needs nothing because that reader types
     * keystrokes. Any other value only reports that the type is not supported. releaseCardReader
     * undoes each case.
     */
    private void initCardReader() {
        int type = PreferenceManager.Companion.getInstance().getCReaderType();
        switch (type) {
            case 2:
                // HDOS
                usbDeviceLib = new HdosUsbDeviceLib(this);
                iDCardDevice = new publicSecurityIDCardLib(this);
                break;
            case 3:
                if (!openInvsIdCard()) {
                    ToastUtil.show(getResources().getString(R.string.open_device_error));
                    SyslogUtil.logE(getResources().getString(R.string.open_device_error));
                } else {
                    SyslogUtil.logI("刷卡器连接成功！");
                    Log.e("HomeActivity", "init: 刷卡器连接成功！");
                }
                break;
            case 4:
            case 7:
                initSerialPort();
                break;
            case 9:
                openHikVisionIdCard();
                break;
            case 1:
                // IC卡读卡器以键盘事件输入卡号，无需打开设备
                break;
            default:
                ToastUtil.show(getResources().getString(R.string.card_not_support, type));
                SyslogUtil.logE(getResources().getString(R.string.card_not_support, type));
                Log.e("HomeActivity", getResources().getString(R.string.card_not_support, type));
                break;
        }
    }

    /**
     * Registers for EventBus first, so that a DevSmartDataEvent from the device reaches onEvent;
     * releaseCardReader unregisters it. initSmartDev runs only when no device info exists yet. All
     * results are only logged, so a failed start is not reported to the user here.
     */
    private void openHikVisionIdCard() {
        EventBus.getDefault().register(this);

        SmartDevMgr mSmartDevMgr = SmartDevMgr.getInstances(this);
        int ret;
        if (mSmartDevMgr.getInitDevInfo() == null) {
            ret = mSmartDevMgr.initSmartDev(new DevInfo());
            String initResult = "HikVision smart device init result: " + ret + "; device type: " + mSmartDevMgr.getInitDevInfo().getDevType();
            Log.i("HomeActivity", initResult);
            SyslogUtil.logI(initResult);
        }
        // smartDevStart is given 2 as its second argument. onReady reports the start status later,
        // and that is only logged too.
        ret = mSmartDevMgr.smartDevStart(new SmartDevReady() {
            @Override
            public void onReady(int result) {
                String readyResult = "HikVision smart device start onReady status: " + result;
                Log.i("HomeActivity", readyResult);
                SyslogUtil.logI(readyResult);
            }
        }, 2);
        String result = "HikVision smart device start result: " + ret;
        Log.i("HomeActivity", result);
        SyslogUtil.logI(result);
    }

    /**
     * Starts one read on the stored reader type. fromFaceReader picks the ID card path used for
     * visitor registration over the student card path. cardTVCover receives an error text when it
     * is not null, and mIcContent is the field a type-1 reader types into. Each failure shows a
     * toast and logs. A success hands over to the reader's own loop, which ends in getUserUidAsync
     * or checkInOut.
     */
    private void startCard(boolean fromFaceReader, TextView cardTVCover, EditText mIcContent) {
        int type = PreferenceManager.Companion.getInstance().getCReaderType();
        switch (type) {
            case 2:
                if (fromFaceReader) {
                    // The ID card path needs a library whose SAM status is 0x90; readIdCardNow
                    // stops a second loop from starting while one is running.
                    if (iDCardDevice != null && iDCardDevice.getSAMStatus() == 0x90) {
                        SyslogUtil.logI("开始读取身份证！");
                        Log.e("HomeActivity", "showCardAlarmDialog: 开始读取身份证!");
                        if (!readIdCardNow) readIDCard();
                    } else {
                        ToastUtil.show(getResources().getString(R.string.open_device_error));
                        SyslogUtil.logE("打开刷卡器设备失败，可能是连接问题！会告知用户！");
                        Log.e("HomeActivity", getResources().getString(R.string.open_device_error));
                        if (cardTVCover != null) {
                            cardTVCover.setText("刷卡器连接失败，稍后重试！");
                        }
                    }
                } else {
                    // The student card path opens the USB device on each call and starts
                    // readOurCard unless a loop is already retrying.
                    if (usbDeviceLib != null && usbDeviceLib.openDevice()) {
                        SyslogUtil.logI("开始读取学生卡！");
                        Log.e("HomeActivity", "showCardAlarmDialog: 开始读取学生卡!");
                        if (!readOurCardNow) readOurCard();
                    } else {
                        ToastUtil.show(getResources().getString(R.string.open_device_error));
                        SyslogUtil.logE("打开刷卡器设备失败，可能是连接问题！会告知用户！");
                        Log.e("HomeActivity", getResources().getString(R.string.open_device_error));
                        if (cardTVCover != null) {
                            cardTVCover.setText("刷卡器连接失败，稍后重试！");
                        }
                    }
                }
                break;
            case 3:
                // Type 3 checks the device again and starts the three-second poll; polling stops
                // once a card is read or the prompt closes.
                if (openInvsIdCard()) {
                    startInvsIdCard();
                } else {
                    ToastUtil.show(getResources().getString(R.string.open_device_error));
                    SyslogUtil.logE("打开刷卡器设备失败，可能是连接问题！会告知用户！");
                    Log.e("HomeActivity", getResources().getString(R.string.open_device_error));
                    if (cardTVCover != null) {
                        cardTVCover.setText("刷卡器连接失败，稍后重试！");
                    }
                }
                break;
            case 4:
            case 7:
                // The serial reader delivers through callBack as soon as it is open, so nothing is
                // started here; only a failed open is reported.
                if (!isSerialInit) {
                    ToastUtil.show(getResources().getString(R.string.open_device_error));
                    SyslogUtil.logE(getResources().getString(R.string.open_device_error));
                    Log.e("HomeActivity", getResources().getString(R.string.open_device_error));
                    if (cardTVCover != null) {
                        cardTVCover.setText("刷卡器连接失败，稍后重试！");
                    }
                }
                break;
            case 9:
                try {
                    // A nonzero compare result is turned into an exception so that it shares the
                    // error handling below. The student path registers hkCardReader for the next
                    // swipe.
                    if (fromFaceReader) {
                        int result = SmartDevMgr.getInstances(this).startFaceCertCompare(); // 启动比对
                        // 0 success other failed.
                        Log.e("HomeActivity", "HikVision smart device start face cert compare result: " + result);
                        SyslogUtil.logI("HikVision smart device start face cert compare result: " + result);
                        if (result != 0) throw new Exception();
                    } else {
                        InfoUtilApi.swingCard(hkCardReader);
                    }
                } catch (Exception e) {
                    ToastUtil.show(getResources().getString(R.string.open_device_error));
                    SyslogUtil.logE(getResources().getString(R.string.open_device_error));
                    Log.e("HomeActivity", getResources().getString(R.string.open_device_error));
                    if (cardTVCover != null) {
                        cardTVCover.setText("刷卡器连接失败，稍后重试！");
                    }
                }
                break;
            case 1:
                // Keyboard reader: the given field is prepared to receive the typed digits.
                handleSimulationICReader(mIcContent);
                break;
            default:
                ToastUtil.show(getResources().getString(R.string.card_not_support, type));
                SyslogUtil.logE(getResources().getString(R.string.card_not_support, type));
                Log.e("HomeActivity", getResources().getString(R.string.card_not_support, type));
                if (cardTVCover != null) {
                    cardTVCover.setText(getResources().getString(R.string.card_not_support, type));
                }
                break;
        }
    }

    /**
     * Reads a type-1 reader, which types the card number as digit keys followed by a non-digit
     * key. Digits go into cardBuilder on key-up, and the ending key turns the decimal number into
     * "D5D6" plus eight or more hex digits. For example, keys 4, 6, 6, 0 and Enter give 4660, hex
     * 1234, then "D5D600001234". An ending key with an empty buffer does nothing.
     */
    private void handleSimulationICReader(final EditText mIcContent) {
        if (mIcContent.getVisibility() == View.GONE)
            mIcContent.setVisibility(View.VISIBLE);
        mIcContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                        // KEYCODE_0 to KEYCODE_9 are consecutive, so the offset from KEYCODE_0 is
                        // the digit itself.
                        cardBuilder.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
                    } else {
                        String cb = cardBuilder.toString();
                        if (cb.isEmpty()) return false;

                        // The buffer is cleared before parsing, so the next card starts from an
                        // empty buffer.
                        cardBuilder.delete(0, cb.length());
                        SyslogUtil.logI("尝试开始读IC卡！");
                        Log.e("HomeActivity", "尝试开始读IC卡！");
                        // Long.valueOf reads the collected digits as decimal; only digit keys ever
                        // reach the buffer.
                        String hexStr = Long.toHexString(Long.valueOf(cb));
                        cardNum = "D5D6" + addZeroForNum(hexStr.toUpperCase(), 8);
                        SyslogUtil.logI("读IC卡成功！卡号为：" + cardNum);
                        Log.e("HomeActivity", "读IC卡成功！卡号为：" + cardNum);
                        ToastUtil.show(cardNum);
                        if (cardAlarmDialog != null && cardAlarmDialog.isShowing()) cardAlarmDialog.dismiss();
                        // As in the other reader paths, the lookup runs only in swipe-query mode
                        // or in the card settings pane.
                        if (isVisitorCard || mType == TYPE_CARD_SETTINGS) {
                            getUserUidAsync(cardNum);
                        }

                        // 清空输入框并重新获取焦点，等待下次刷卡
                        mIcContent.setText("");
                        mIcContent.invalidate();
                        mIcContent.setFocusable(true);
                        mIcContent.setFocusableInTouchMode(true);
                        mIcContent.requestFocus();
                    }
                }
                // Returning false lets the view and the activity still see the key.
                return false;
            }
        });
        // 初始化时使cardNum处于无数据状态
        cardNum = "";
        // 禁止弹出输入法
        mIcContent.setInputType(InputType.TYPE_NULL);
        // The field is emptied and focused so that the reader's key events land in it; the
        // TYPE_NULL above keeps the soft keyboard from opening.
        mIcContent.setText("");
        mIcContent.setFocusable(true);
        mIcContent.setFocusableInTouchMode(true);
        mIcContent.requestFocus();
    }

    /**
     * Closes what initCardReader opened, choosing the case again from the stored reader type. Type
     * 3 needs nothing here because stopInvsIdCard stops its polling. Type 9 undoes the swipe
     * callback, the EventBus registration and the device, and type 1 drops the key listener.
     */
    private void releaseCardReader() {
        int type = PreferenceManager.Companion.getInstance().getCReaderType();
        switch (type) {
            case 2:
                if (usbDeviceLib != null) usbDeviceLib.closeDevice();
                if (iDCardDevice != null) iDCardDevice.closeDevice();
                break;
            case 3:
                break;
            case 4:
            case 7:
                closeSerialPort();
                break;
            case 9:
                InfoUtilApi.unregisterSwingCard(hkCardReader);
                EventBus.getDefault().unregister(this);
                SmartDevMgr.getInstances(this).stopFaceTask();
                SmartDevMgr.getInstances(this).destroy();
                break;
            case 1:
                mIcContent.setOnKeyListener(null);
                break;
            default:
                break;
        }
    }

    /**
     * EventBus delivers device data on the main thread, and only data type 4 is handled. The first
     * Record gives the photo, name and ID number; then the prompt closes, checkInOut looks the
     * visitor up, and the face task stops. An empty record array is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DevSmartDataEvent event) {
        Log.i("HomeActivity", "HikVision start device receive DevSmartDataEvent, data type: " + event.getDataType());
        if (event.getDataType() == 4) {
            Record[] records = SoloFrMgr.getInstance(this).getIDCardInfo();
            if (records.length > 0) {
                bitmap = records[0].getCardBitmap();
                visitorName = records[0].getName();
                visitorIdNum = records[0].getCardNo();
                Log.d("HomeActivity", "name:" + visitorName + ",id:" + visitorIdNum);
                if (cardAlarmDialog != null && cardAlarmDialog.isShowing()) cardAlarmDialog.dismiss();
                checkInOut();
                SmartDevMgr.getInstances(this).stopFaceTask();
            }
        }
    }

    /**
     * Opens the secondary display only when the MODEL_ASSIST extra was "3", using the last display
     * the DisplayManager lists. School name and logo are shown only when a name is stored, and the
     * lock countdown starts.
     */
    private void startPresentation() {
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
                    setLockScreen();
                }
            }
        }
    }

    /**
     * Every touch anywhere restarts the lock countdown before the event is handled as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        setLockScreen();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hides the lock screen, drops the old countdown and starts a new one, which shows the lock
     * after LOCK_SCREEN_TIME seconds on the main thread. For example, touches at 0 s and 100 s
     * give a lock at 280 s. Without a secondary display the countdown still runs but does nothing
     * when it fires.
     */
    private void setLockScreen() {
        if(presentation != null){
            presentation.showLockScreen(false);
        }
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        //设置定时器，超过180秒没有任何操作，显示锁屏
        mDisposable = Observable.timer(LOCK_SCREEN_TIME, TimeUnit.SECONDS)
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

    /**
     * Reloads cached push records on a worker thread, then hands the lists to the views on the UI
     * thread. Entries are read from index 0 up and each is inserted at the front, so the newest
     * ends first. A record goes into the tunnel row with the same id, else into the quick list,
     * and always into mAllUserData; missing entries are skipped. It adds to the lists as they
     * stand, so getInitGateHeadData must reset the tunnel lists before it runs.
     */
    private void getOldData(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Built from the class name, which gives the same string as SIZE_KEY, as the key
                // below gives CACHE_KEY.
                String sizeStr = mACache.getAsString(HomeActivity.class.getName()+ "_SIZE_KEY");
                Log.e("HomeActivity", "getOldData(): size:"+sizeStr );
                if(TextUtils.isEmpty(sizeStr)) sizeStr = "";
                int size;
                // No size, or a size of 0, shows the empty message and returns; size is assigned
                // only when the text is not empty. For example, size "3" reads indexes 0, 1 and 2,
                // and index 2 ends at the head.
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
                    if(model == null) continue;
                    boolean isNeedNew = true ;

                    // Only tunnel_id is compared here; after consoleGetTunnels the tunnel rows
                    // hold only independent tunnels.
                    for(GateInfoModel.GateInfoItem mGateInfoItem:mGateInfoItems){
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
                // Views are touched only on the UI thread, although the lists were filled on the
                // worker thread.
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

    /**
     * Sets up the speech engine. It runs on the Timer thread every two seconds until initTts
     * succeeds. Failures of the offline resources or of authentication are logged but do not stop
     * the attempt. Only the initTts result sets isInitSuccess and isReady, and success cancels the
     * retry timer.
     */
    private void initBaiduMSC() {

        // isOnline is true for MIX, the only mode ttsMode is set to.
        boolean isOnline = ttsMode.equals(TtsMode.MIX);
        if (isOnline) {
            // 初始化离线资源
            try {
                offlineResource = new OfflineResource(HomeActivity.this, "F");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("HomeActivity", "initBaiduMSC: \u8bed\u97f3\u9884\u8b66\u79bb\u7ebf\u5305\u521d\u59cb\u5316\u5931\u8d25\uff01");
                isInitSuccess = false;
                isReady = false;
            }
        }

        // 1. 获取实例
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        // Each attempt fetches the engine instance again and sets its context, app id and keys
        // before initTts.
        mSpeechSynthesizer.setContext(HomeActivity.this);
        mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");

        // In MIX mode, authentication and the offline model paths come before initTts; an
        // authentication failure is only logged.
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

        // All parameters, including the mix mode, the ring audio stream and full stereo volume,
        // are set before initTts is called.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);
        mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_RING);
        mSpeechSynthesizer.setStereoVolume(1.0f, 1.0f);
        // The result 0 is the only check that decides readiness.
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
            // Success stops the retry timer; after a failure the next tick, two seconds later,
            // tries again.
            stopBaiduMSCTimer();
        }

    }

    /**
     * Called by LeaveAdapter when a leave row is chosen; a null model is ignored.
     */
    @Override
    public void detail(LeaveInfo.LeaveModel model) {
        if(model != null){
            showLeaveDetailDialog(model);
        }
    }

    /**
     * Cancels the retry timer only when both timer and task exist, then clears both so that the
     * next start builds new ones.
     */
    public void stopBaiduMSCTimer(){
        if (baiduTimer != null && baiduTimerTask != null) {
            baiduTimer.cancel();
            baiduTimer = null;
            baiduTimerTask = null;
        }
    }

    /**
     * Starts the speech retry: the task runs at once and then every 2000 ms. When both fields are
     * already set, it schedules the existing task on the existing timer.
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

    /**
     * Gives every tunnel row a fresh, empty record list and rebinds the adapter. getOldData then
     * refills these lists, so this must run first.
     */
    private void getInitGateHeadData() {
        for(GateInfoModel.GateInfoItem m:mGateInfoItems){
            m.mUserInfoModels = new ArrayList<>();
        }
        mGateAdapter.setData(mGateInfoItems);
    }

    private void updateQuick(int realColumnCount) {
        mQuickAdapter = new QuickAdapter(HomeActivity.this);
        int columnCount = (ScreenUtil.getScreenWidth() - 150 - realColumnCount* 240)/(230);
        mRecyclerViewQuick.setLayoutManager(new WrapContentGridLayoutManager(HomeActivity.this,columnCount));
        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(HomeActivity.this, LinearLayout.VERTICAL,ScreenUtil.dip2px(HomeActivity.this,10),getResources().getColor(R.color.main_title_bg));
        mRecyclerViewQuick.addItemDecoration(recyclerViewDivider);
        mRecyclerViewQuick.setAdapter(mQuickAdapter);
        getOldData();
        getOldLossCardData();
    }

    /**
     * Runs on its own worker thread and returns at once; mLossCardModels grows in the background.
     */
    private void getOldLossCardData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These keys use the "com.welnoto.alarm.main.MainActivity" prefix, not this class
                // name, so they must match whatever wrote that cache. Null entries are skipped,
                // and the rest are stored newest first. Only mLossCardModels is filled; no view is
                // refreshed here.
                String sizeStr = mACache.getAsString(SIZE_LOST_CARD_KEY);
                Log.e("HomeActivity", "getOldLostCardData(): size:"+sizeStr );
                SyslogUtil.logI("\u83b7\u53d6\u539f\u672c\u62a5\u8b66\u5668\u91cc\u9762\u7684\u5361\u6302\u5931\u6570\u636e\uff1asize:"+sizeStr);
                if(TextUtils.isEmpty(sizeStr)) sizeStr = "";
                int size;
                if(TextUtils.isEmpty(sizeStr) || (size = Integer.valueOf(sizeStr)) == 0 ){
                    SyslogUtil.logI("\u83b7\u53d6\u6302\u5931\u5361\u6570\u636e\uff1a\u56e0\u4e3a size \u4e3a 0\uff0c\u6240\u4ee5\u65e0\u9700\u83b7\u53d6\u6570\u636e\uff01");
                    return;
                }

                // For example, size "2" reads indexes 0 and 1, and the card at index 1, the newer
                // one, ends first.
                for (int i = 0 ; i < size ; i ++){
                    LossCardModel model = (LossCardModel)mACache.getAsObject(CACHE_LOST_CARD_KEY + i);
                    if(model != null){
                        mLossCardModels.add(0,model);
                        Log.e("HomeActivity", "run: mLostCardModels:key:"+"com.welnoto.alarm.main.MainActivity"+"_CACHE_LOST_CARD_KEY"+i+",value:"+mLossCardModels.toString());
                    }
                }
                SyslogUtil.logI("\u83b7\u53d6\u539f\u672c\u7684\u62a5\u8b66\u6570\u636e\u6210\u529f\uff01"+mLossCardModels.toString());

            }
        }).start();
    }


    /**
     * Routes the screen's buttons. Several set state before opening a dialog. Swipe query sets
     * isVisitorCard so that the read card opens the details dialog. The camera button asks for
     * cameras with SPECIAL_SIZE so that the reply opens a dialog. Attendance starts with the
     * student picker.
     */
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
                mPresenter.getCameraList(SPECIAL_SIZE);
                break;
            case R.id.btn_swing_card:
                SyslogUtil.logI("\u7528\u6237\u70b9\u51fb\u4e86\u300c\u5237\u5361\u67e5\u8be2\u300d\u6309\u94ae\uff01");
                // Must be set before the prompt opens: the reader paths check it to send the card
                // number to showMoreDialog.
                isVisitorCard = true;
                showCardAlarmDialog(false);
                break;
            case R.id.btn_visitor:
                //访客登记
                SyslogUtil.logI("\u7528\u6237\u70b9\u51fb\u4e86\u300c\u8bbf\u5ba2\u767b\u8bb0\u300d\u6309\u94ae\uff01");
                // true selects the ID card path; isVisitorCard is left as it is.
                showCardAlarmDialog(true);
                break;
            case R.id.btn_attendance:
                //考勤
                SyslogUtil.logI("\u7528\u6237\u70b9\u51fb\u4e86\u300c\u8003\u52e4\u300d\u6309\u94ae\uff01");
                // Type 0 with no uid, so the dialog starts with the student picker.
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
                // Sends a console_notify broadcast with no content, which the push receiver also
                // gets. Gson returns null for the missing content, so the receiver stops after
                // parsing.
                Intent intent = new Intent();
                intent.setAction("net.ischool.isus.command");
                Bundle data = new Bundle();
                data.putString("type", "console_notify");
                intent.putExtra("args", data);
                sendBroadcast(intent);
                break;
        }
    }


    /**
     * Shows the two speech switches. Each switch starts from the current field value, and every
     * change writes both the preference and the field, so the effect is immediate and survives
     * restarts.
     */
    private void showMSCcontrolDialog() {

        SyslogUtil.logI("\u663e\u793a\u300c\u8bed\u97f3\u63a7\u5236\u300d\u5bf9\u8bdd\u6846\uff01");

        final Dialog dialog = new Dialog(HomeActivity.this, R.style.DialogNoBg);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) getResources().getDimension(R.dimen.x650_for_classbadge);
        lp.height = (int) getResources().getDimension(R.dimen.x310_for_classbadge);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_msc_control, null, false);
        window.setContentView(view);

        SkinCompatSwitchButton switch_normal = view.findViewById(R.id.switch_normal);
        // setState is called only for true; a false flag leaves the switch in its own initial
        // state.
        if (switchNormal) {
            switch_normal.setState(switchNormal);
        }
        switch_normal.setSwitchListener(new SwitchButton.SwitchListener() {
            @Override
            public void stateCallback(boolean state) {
                SharedPreferencesHelper.getInstance().put(CONFIG_SWITCH_NORMAL, state);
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
                SharedPreferencesHelper.getInstance().put(CONFIG_SWITCH_EXCEPTION, state);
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

    /**
     * Lets the user pick the night or the white skin. The two rows and two radio buttons are kept
     * in step by hand, since each listener sets all four, and isWhite holds the pending choice.
     * The skin changes only when ll_skin is tapped: white loads the "white" skin, anything else
     * restores the default theme, and the title is updated to match.
     */
    private void showSkinDialog() {
        SyslogUtil.logI("显示「更换皮肤」对话框！");
        Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) getResources().getDimension(R.dimen.x1000_for_classbadge);
        layoutParams.height = (int) getResources().getDimension(R.dimen.x650_for_classbadge);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);


        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_skin, null, false);
        window.setContentView(inflate);

        ImageView close = inflate.findViewById(R.id.img_close);
        RadioButton btnNight = inflate.findViewById(R.id.btn_night);
        TextView tvCurrentTipsNight = inflate.findViewById(R.id.tv_current_tips_night);
        RadioButton btnWhite = inflate.findViewById(R.id.btn_white);
        TextView tvCurrentTipsWhite = inflate.findViewById(R.id.tv_current_tips_white);
        LinearLayout llNight = inflate.findViewById(R.id.ll_night);
        LinearLayout llWhite = inflate.findViewById(R.id.ll_white);
        LinearLayout llSkin = inflate.findViewById(R.id.ll_skin);
        //维护当前的皮肤
        String skinName = SkinPreference.getInstance().getSkinName();
        // The dialog opens on the skin in use: "white" selects the white row, and any other name
        // selects the night row.
        if("white".equals(skinName))
        {
            isWhite = true;
            tvCurrentTipsNight.setVisibility(View.GONE);
            tvCurrentTipsWhite.setVisibility(View.VISIBLE);
            btnWhite.setChecked(true);
            btnNight.setChecked(false);
            llWhite.setSelected(true);
            llNight.setSelected(false);

        }
        else
        {
            isWhite = false;
            tvCurrentTipsNight.setVisibility(View.VISIBLE);
            tvCurrentTipsWhite.setVisibility(View.GONE);
            btnWhite.setChecked(false);
            btnNight.setChecked(true);
            llWhite.setSelected(false);
            llNight.setSelected(true);

        }
        llNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isWhite = false;
                btnWhite.setChecked(false);
                tvCurrentTipsNight.setVisibility(View.VISIBLE);
                tvCurrentTipsWhite.setVisibility(View.GONE);

                btnWhite.setChecked(false);
                btnNight.setChecked(true);
                llWhite.setSelected(false);
                llNight.setSelected(true);
            }
        });
        llWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isWhite = true;

                btnNight.setChecked(false);
                tvCurrentTipsNight.setVisibility(View.GONE);
                tvCurrentTipsWhite.setVisibility(View.VISIBLE);

                btnWhite.setChecked(true);
                btnNight.setChecked(false);
                llWhite.setSelected(true);
                llNight.setSelected(false);
            }
        });
        btnNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isWhite = false;

                tvCurrentTipsNight.setVisibility(View.VISIBLE);
                tvCurrentTipsWhite.setVisibility(View.GONE);

                btnWhite.setChecked(false);
                btnNight.setChecked(true);
                llWhite.setSelected(false);
                llNight.setSelected(true);
            }
        });
        btnWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isWhite = true;

                tvCurrentTipsNight.setVisibility(View.GONE);
                tvCurrentTipsWhite.setVisibility(View.VISIBLE);

                btnWhite.setChecked(true);
                btnNight.setChecked(false);
                llWhite.setSelected(true);
                llNight.setSelected(false);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();


            }
        });
        llSkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Applies the pending choice; closing with img_close discards it instead.
                if(isWhite)
                {
                    SkinCompatManager.getInstance().loadSkin("white", null, 1);
                }
                else
                {
                    SkinCompatManager.getInstance().restoreDefaultTheme();
                }
                mTitleView.updateTitle(isWhite);
                dialog.dismiss();
            }
        });
    }




    /**
     * Shows a drop-down the size of the title button that names the other pane; tapping it swaps
     * mType and applies the new pane.
     */
    private void handleSelect() {


        final View inflate = LayoutInflater.from(this).inflate(R.layout.layout_pop, null, false);
        final CustomPopWindow popWindow = new CustomPopWindow
                .PopupWindowBuilder(this)
                .setView(inflate)
                .size(mBtnTitle.getWidth(), mBtnTitle.getHeight())
                .create()
                .showAsDropDown(mBtnTitle, 0, 0);
        TextView tvTitle = inflate.findViewById(R.id.tv_title);
        RelativeLayout rlContent = inflate.findViewById(R.id.rl_content);
        //更新当前的状态
        if (mType == TYPE_CAMERA) {
            tvTitle.setText("进出刷卡通道设置");
        } else if (mType == TYPE_CARD_SETTINGS) {
            tvTitle.setText("摄像头");
        }
        rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the two known values are swapped; any other mType is left alone.
                if (mType == TYPE_CAMERA) {
                    mType = TYPE_CARD_SETTINGS;
                } else if (mType == TYPE_CARD_SETTINGS) {
                    mType = TYPE_CAMERA;
                }
                selectCameraOrCardSettings();
                popWindow.dissmiss();
            }
        });
    }

    /**
     * Applies mType to the right pane, and every switch also leaves swipe-query mode. The camera
     * pane resumes video and clock. The card settings pane pauses them and starts reading student
     * cards, whose numbers then go on to getUserInfo.
     */
    private void selectCameraOrCardSettings() {
        isVisitorCard = false;
        if (mType == TYPE_CAMERA) {
            mIcon.setImageResource(R.mipmap.icon_camera_title);
            mTitle.setText("摄像头");

            cameraView.setVisibility(View.VISIBLE);
            mCardSettingsView.setVisibility(View.GONE);
            cameraView.resumeVideo(); //开启视频
            cameraView.resumeDate(); //开启时间
        } else if (mType == TYPE_CARD_SETTINGS) {
            mIcon.setImageResource(R.mipmap.icon_card);
            mTitle.setText("进出刷卡通道设置");
            cameraView.setVisibility(View.GONE);
            mCardSettingsView.setVisibility(View.VISIBLE);


            cameraView.pauseVideo(); //关闭视频
            cameraView.pauseDate(); //关闭时间
            // false selects the student card path. No prompt text view is passed, so errors show
            // only as toasts.
            startCard(false,null,mIcContent);
        }


    }

    /**
     * Writes 1 to CONFIG_FIRST_CODE before the splash screen opens; onResume writes 0 again when
     * this screen comes back.
     */
    private void home2Splash() {
        SharedPreferencesHelper.getInstance().put(SplashActivity.CONFIG_FIRST_CODE, 1);
        startActivity(new Intent(this, SplashActivity.class));
    }

    /**
     * Opens the card prompt and starts a read. isVisitorManage true asks for an ID card and ends
     * in checkInOut. False asks for a student card, shows the dialog's own input for a keyboard
     * reader, and ends in getUserUidAsync. The new dialog replaces cardAlarmDialog, which every
     * reader path dismisses after a good read.
     */
    private void showCardAlarmDialog(boolean isVisitorManage) {

        SyslogUtil.logI("显示刷卡对话框！" + (isVisitorManage ? "访客管理" : "刷卡查询"));
        cardAlarmDialog = new Dialog(this, R.style.DialogNoBg);

        cardAlarmDialog.show();
        Window window = cardAlarmDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) getResources().getDimension(R.dimen.x320_for_classbadge);
        layoutParams.height = (int) getResources().getDimension(R.dimen.x510_for_classbadge);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);


        View inflate = LayoutInflater.from(this).inflate(R.layout.card_alarm_dialog_home, null, false);
        EditText et_ic_content=inflate.findViewById(R.id.et_ic_content);
        window.setContentView(inflate);
        TextView desc = inflate.findViewById(R.id.tv_desc);
        if (isVisitorManage) {
            desc.setText("请刷身份证！");
        } else {
            desc.setText("请刷学生卡！");
            et_ic_content.setVisibility(View.VISIBLE);
            et_ic_content.setInputType(InputType.TYPE_NULL);
        }
        // The prompt's description and input are passed on, so reader errors appear in the dialog
        // and typed digits go to its field.
        startCard(isVisitorManage,desc,et_ic_content);

        View btnClose = inflate.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing stops type-3 polling, leaves swipe-query mode and stops the ID card
                // retry. readIdCardNow is cleared only when a retry was still live.
                stopInvsIdCard();
                cardAlarmDialog.dismiss();
              isVisitorCard = false;
                if (countDownDisposable != null) {
                    //当前为访客刷卡，刷卡对话框又被关闭后，注销定时器
                    if (!countDownDisposable.isDisposed()) {
                        countDownDisposable.dispose();
                        readIdCardNow = false;
                    }
                }


            }
        });

    }

    /**
     * Stops type-3 polling, and does nothing unless both handler and timer are set. The handler is
     * cleared before the timer is cancelled, so a task already running posts nothing.
     */
    private void stopInvsIdCard() {
        if(mInvsHandler != null && mInvsTimer != null)
        {
            mInvsHandler = null;
            mInvsTimer.cancel();
            mInvsTimer = null;

        }
    }

    /**
     * Polls a type-3 reader: the first read comes after 100 ms, then one every 3000 ms. Each tick
     * posts to InvsIdCardHandler, which is created here on the main thread, so handleInvsIdCard
     * runs there. If polling is already set up, another task is added to the same timer.
     */
    private void startInvsIdCard()
    {
        if(mInvsHandler != null && mInvsTimer != null)
        {
            mInvsTimer.schedule(new InvsIdCardTimerTask(), 100, 3000);
        }
        else
        {
            mInvsHandler = new InvsIdCardHandler();
            mInvsTimer = new Timer();
            mInvsTimer.schedule(new InvsIdCardTimerTask(), 100, 3000);
        }

    }

    /**
     * Confirms a direction chosen in the card settings pane. OK stores it in tunnelSwipeDire,
     * which the next tunnel event uses; cancel and close tell the view to undo. All three act only
     * while that pane is visible, and tunnel_id is only logged.
     */
    @Override
    public void setStatus(String dire, int tunnel_id) {
        Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) getResources().getDimension(R.dimen.x340_for_classbadge);
        layoutParams.height = (int) getResources().getDimension(R.dimen.x507_for_classbadge);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);


        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_change_status, null, false);
        window.setContentView(inflate);
        LinearLayout llOk = inflate.findViewById(R.id.ll_ok);
        LinearLayout llCancle = inflate.findViewById(R.id.ll_cancel);
        RelativeLayout rlClose = inflate.findViewById(R.id.rl_close);
        llOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (mCardSettingsView != null && mCardSettingsView.getVisibility() == View.VISIBLE) {
                    SyslogUtil.logI("进出刷卡通道设置状态成功！通道ID：" + tunnel_id + ",dir:" + dire);
                    Log.e("HomeActivity", "onNext: 进出刷卡通道设置状态成功！通道ID：" + tunnel_id + ",dir:" + dire);
                    mCardSettingsView.handleOk();
                    tunnelSwipeDire = dire;

                }

            }
        });
        llCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCardSettingsView != null && mCardSettingsView.getVisibility() == View.VISIBLE) {
                    mCardSettingsView.handleCancle();
                }
                dialog.dismiss();

            }
        });
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCardSettingsView != null && mCardSettingsView.getVisibility() == View.VISIBLE) {
                    mCardSettingsView.handleCancle();
                }
                dialog.dismiss();
            }
        });
    }



    /**
     * Makes one read attempt on a type-3 reader. A read counts only with return code 0 and a
     * non-empty name and ID number. Then the prompt closes, the photo is decoded if possible,
     * checkInOut looks the visitor up and polling stops. Any other result is logged, and the next
     * tick retries.
     */
    private void handleInvsIdCard() {
        UsbSam mUsbSam = new UsbSam();
        int iRet = mUsbSam.ReadCard(HomeActivity.this, false);
        if(iRet == 0)
        {
            invsIdCard mCard = mUsbSam.mCard;
            if(mCard != null && !TextUtils.isEmpty(mCard.getIdNo()) && !TextUtils.isEmpty(mCard.getName()))
            {
                Log.e("HomeActivity", "因纳伟盛 读取成功:姓名:" + mCard.getName() + ",证件号:" + mCard.getIdNo());
                if(cardAlarmDialog != null && cardAlarmDialog.isShowing())
                {
                    cardAlarmDialog.dismiss();
                }

                // If decoding fails, bitmap keeps the previous picture.
                try {
                    bitmap = BitmapFactory.decodeByteArray(invswlt.Wlt2Bmp(mCard.wlt), 0, 38862);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                visitorName = mCard.getName();
                visitorIdNum = mCard.getIdNo();
                SyslogUtil.logI("Invs成功读取到身份证刷卡！姓名为：" + visitorName + "，身份证号码：" + visitorIdNum);
                //访客登记的一系列流程
                checkInOut();
                stopInvsIdCard();
            }
        }
        else
        {
            Log.e("HomeActivity", "因纳伟盛 读取失败");
            SyslogUtil.logI("Invs，读取失败");
        }








    }

    /**
     * Checks for the type-3 USB reader: CheckDev returning -1 is a failure, and every other value
     * is a success.
     */
    private boolean openInvsIdCard()
    {
        int iRet = UsbBase.CheckDev(HomeActivity.this);
        if (iRet == -1) {
            Log.e("HomeActivity", "因纳伟盛 打开刷卡器失败");
            return false;
        }
        else
        {
            Log.e("HomeActivity", "因纳伟盛 打开刷卡器成功");
        }
        return true;
    }

    /**
     * Reads a student card on the USB reader: select type A, request, then anticollision to get
     * the serial number. Any nonzero step schedules another attempt a second later and leaves
     * readOurCardNow true, so startCard does not begin a second loop. A good read calls
     * demoBeepOn, builds cardNum, closes the prompt and looks the card up in swipe-query mode or
     * the card settings pane.
     */
    private void readOurCard() {
        readOurCardNow = true;
        cardNum = "";
        byte[] snr = new byte[8];
        int result =usbDeviceLib.PICC_Reader_SetTypeA();
        if (result!= 0) {
            readOurCardFail();
        }else{
            result =usbDeviceLib.PICC_Reader_Request();
            if (result!= 0) {

                readOurCardFail();
            }else {
                result =usbDeviceLib.PICC_Reader_anticoll(snr);
                if (result== 0) {
                    usbDeviceLib.demoBeepOn();
                    readOurCardNow = false; //读取成功
                    StringBuilder stringBuilder = new StringBuilder();
                    // The serial bytes are decoded as text in the platform charset, then
                    // two-character groups are taken from the end. For example, "12345678" gives
                    // "78563412" and cardNum "D5D678563412". With an odd length nothing is
                    // appended, and cardNum becomes "D5D600000000".
                    String snrText = new String(snr);
                    int end = snrText.length();
                    // reverse the byte order: append two-character groups from the end
                    if (end % 2 == 0) {
                        while (end >= 2) {
                            end -= 2;
                            stringBuilder.append(snrText.substring(end, end + 2));
                        }
                    }
                    cardNum=stringBuilder.toString();
                    cardNum="D5D6"+addZeroForNum(cardNum,8);
                    SyslogUtil.logI("读卡成功！卡号为：" + stringBuilder.toString());
                    Log.e("HomeActivity", "读卡成功！卡号为：" + cardNum);

                    ToastUtil.show(cardNum);

                    if (cardAlarmDialog != null && cardAlarmDialog.isShowing()) {
                        cardAlarmDialog.dismiss();
                    }
                    //访客管理
                    if (isVisitorCard) {

                        getUserUidAsync(cardNum);

                    } else if (mType == TYPE_CARD_SETTINGS) {
                        getUserUidAsync(cardNum);

                    }
                }else{
                    readOurCardFail();
                }
            }

        }


    }

    /**
     * Asks the server for the uid that belongs to a card number, with the loading view shown
     * meanwhile. A uid of 0 means no user: a toast appears and student card reading restarts.
     * Otherwise swipe-query mode opens the details dialog, and the card settings pane loads the
     * user and posts a tunnel event.
     */
    private void getUserUidAsync(String cardNum) {
        Log.e("HomeActivity", "getUserUidAsync: cardNum:"+cardNum );
        AppService.getInstance()
                .getUidByCard(cardNum)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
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
                        // uid 0 is handled as no user for this card; loading is dismissed after
                        // either branch.
                        if(cardModel.uid!=0)
                        {
                            SyslogUtil.logI("通过卡号获取学生UID成功，卡号：" + cardModel.cardNum + ",uid:" + cardModel.uid);
                            if (isVisitorCard) {

                                showMoreDialog(cardModel.uid);

                            } else if (mType == TYPE_CARD_SETTINGS) {

                                getUserInfo(cardModel.uid,cardModel.cardNum);
                            }
                        }else
                        {
                            SyslogUtil.logI("未找到卡号对应的用户ID，卡号：" + cardModel.cardNum);
                            Log.e("HomeActivity", "未找到卡号对应的用户ID，卡号：" + cardModel.cardNum);
                            ToastUtil.show("未找到卡号对应的用户ID，卡号：" + cardModel.cardNum);
                            startCard(false, null, mIcContent);
                        }

                        dismissLoading();

                    }

                    // On error, loading is dismissed and card reading restarts, as for a card
                    // with no user.
                    @Override
                    public void onError(Throwable e) {
                        SyslogUtil.logE("通过卡号获取学生UID失败：" + e.getMessage());
                        Log.e("HomeActivity", "onError:通过卡号获取学生UID失败：" + e.getMessage());
                        ToastUtil.show("通过卡号获取学生UID失败：" + e.getMessage());
                        dismissLoading();
                        startCard(false, null, mIcContent);

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void setHasPermit(boolean hasPermit) {
        this.hasPermit = hasPermit;
    }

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
        // Replaces the tunnel list and sizes the views by its count. 1 to 3 tunnels fetch cameras
        // with the count as code, 4 to 7 hide the camera, 8 or more hide both the alarm and camera
        // views, and 0 sets both sizes to zero. For example, 5 tunnels set the alarm size to 5 and
        // hide the camera. It then resets the rows and reloads cached records and lost cards.
        mGateInfoItems.clear();
        if (items != null) {
            mGateInfoItems.addAll(items);
        }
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
        // Only logs the school id and name.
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
        // Code SPECIAL_SIZE opens the camera dialog; any other code is the gate count that
        // cameraView lays itself out by. A null or empty list leaves everything as it is.
        if (null != datas && datas.size() > 0) {
            if (code == SPECIAL_SIZE) {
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
        // The code is passed with a null list.
        cameraView.setCameraDatas(code,null);
    }

    /**
     * 拍照实现,直接使用原生的相机代码
     */
    private void takePicture() {
        // Asks for the camera permission each time, then opens the camera. The returned Uri is
        // kept in tempUri for onActivityResult; a denial only shows a toast.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    SyslogUtil.logI("开始调用相机！");
                    tempUri = PhotoUtil.camera(HomeActivity.this);
                } else {
                    SyslogUtil.logN("沒有得到打开相机的权限，提示用户！");
                    ToastUtil.show("必须允许打开相机权限，否则该功能将无法使用！");
                }
            }
        });
    }

    /**
     * 拍照回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Takes only request code 1024 with RESULT_OK and a saved Uri. The photo goes to one of
        // three places, tested in order: attendView when both attendance flags are set, the
        // attendance dialog's avatar when isAttendance is set, or the visitor form's avatar
        // otherwise. Each path needs its view to exist.
        super.onActivityResult(requestCode, resultCode, data);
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
                    // The attendance dialog sets ivAvatar and isAttendance, while
                    // showVisitorDialog clears isAttendance and sets visitorIvAvatar, so the
                    // dialog opened last decides where a photo goes.
                    if (ivAvatar!=null
                            && isAttendance) { //考勤拍照
                        mAttendanceFile = file;
                        ivAvatar.setImageBitmap(PhotoUtil.getScaleBitmap(this, imgUrl));
                    } else if (visitorIvAvatar != null
                            && !isAttendance ){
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

    /**
     * 通道事件接口 刷卡刷脸
     */
    private void tunnel(String cardNum,String uid) {
        // Posts an "event" for the stored tunnel id with tunnelSwipeDire and either a card number
        // or a uid. A response code other than 0 only skips the success log. After any reply the
        // card settings list is refreshed for the uid and student card reading restarts.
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
                        public void onNext(LslResponse response) {
                            if (null != response && response.code == 0) {
                                if (!TextUtils.isEmpty(cardNum)){
                                    SyslogUtil.logI("通道事件成功，卡号：" + cardNum);
                                    Log.d("HomeActivity",  "通道事件成功，卡号：" + cardNum);
                                }else if (!TextUtils.isEmpty(uid)){
                                    SyslogUtil.logI("通道事件成功，uid：" + uid);
                                    Log.d("HomeActivity",  "通道事件成功，uid：" + uid);
                                }
                            }
                            updateUserTrack(Long.parseLong(uid));
                            dismissLoading();
                            // Restarting the read here keeps the pane ready for the next card
                            // after each event.
                            startCard(false, null, mIcContent);
                        }
                        @Override
                        public void onError(Throwable e) {
                            // On error the loading indicator is closed and card reading restarts,
                            // as after a success.
                            dismissLoading();
                            startCard(false, null, mIcContent);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
    }

    //读取我们自己的卡，延迟继续读卡
    private void readOurCardFail() {
        // Retries readOurCard after one second through a Handler bound to the calling thread's
        // looper; each failed attempt schedules the next.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                readOurCard();
            }
        }, 1000);
    }

    /**
     * Loads the user's entry and exit actions into the card settings pane; loading is dismissed on
     * completion or on error.
     */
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

        // Shows the user and the card number in the card settings pane. The tunnel event is
        // requested right after this subscription, without waiting for the user reply.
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
                    public void onNext(UserInfoModel userInfoModel) {
                        Log.e("HomeActivity", "onNext: " + userInfoModel.info.self);
                        Log.d("testc", "imageUrl:" + AttachHelper.getMlogoUrl(userInfoModel.avatar));
                        if (null != userInfoModel) {
                            mCardSettingsView.setContentData(userInfoModel, cardNo);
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
        tunnel("",String.valueOf(uid));
    }

    /**
     * Shows a user's details and entry and exit history. Dismissing it by any means, including a
     * touch outside, restarts student card reading and leaves swipe-query mode. Two requests fill
     * it, each with its own loading and error handling, and an error in either hides the
     * attendance entry button.
     */
    private void showMoreDialog(long uid) {
        SyslogUtil.logI("显示「更多」对话框！");
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.setCanceledOnTouchOutside(true);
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

        final RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        MoreRecordAdapter moreRecordAdapter = new MoreRecordAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(moreRecordAdapter);
        view.findViewById(R.id.btn_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, taps at 1000 and 1200 ms differ by 200, within 350, so the list
                // returns to the top. Taps at 1000 and 1500 ms do nothing, and the next tap starts
                // a new pair.
                if (doubleFlag) {
                    startTime = System.currentTimeMillis();
                    doubleFlag = false;//置反
                } else {
                    endTime = System.currentTimeMillis();
                    doubleFlag = true;//置反
                    if (endTime - startTime <= 350) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            }
        });

        LinearLayout ll_attend = view.findViewById(R.id.ll_attend);
        ll_attend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens attendance entry straight at the camera step, for this uid.
                showAttendanceDialog(1, uid);
            }
        });

        LinearLayout ll_leave = view.findViewById(R.id.ll_leave);
        ll_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No leave model is passed, so the leave list opens for this uid.
                showLeaveDialog(uid, null);
            }
        });

        //人员信息的填充
        final ImageView ivAvatarNew = view.findViewById(R.id.iv_avatar);
        final TextView tvName = view.findViewById(R.id.tv_name);
        final TextView tvSelf = view.findViewById(R.id.tv_self);
        final TextView tvContact = view.findViewById(R.id.tv_contact);
        final TextView tvMessage = view.findViewById(R.id.tv_message);
        final TextView tvRole = view.findViewById(R.id.tv_role);
        final ListEmptyView emptyView = view.findViewById(R.id.emptyView);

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

                        // An empty history shows the empty view; the adapter still gets the empty
                        // list.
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
                    public void onNext(UserInfoModel userInfoModel) {
                        Log.e("HomeActivity", "onNext: " + userInfoModel.info.self);
                        Log.d("testc", "imageUrl:" + AttachHelper.getMlogoUrl(userInfoModel.avatar));
                        Glide.with(getApplicationContext())
                                .load(AttachHelper.getMlogoUrl(userInfoModel.avatar))
                                .apply(new RequestOptions()
                                        .error(R.mipmap.avatar_1)
                                        .placeholder(R.mipmap.avatar_1))
                                .into(ivAvatarNew);
                        tvName.setText(userInfoModel.username);
                        tvSelf.setText(userInfoModel.info.self);
                        tvContact.setText(userInfoModel.info.contact);
                        tvMessage.setText(userInfoModel.info.message);
                        tvRole.setText(userInfoModel.roleName);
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

    /**
     * Tears down in a fixed order: dispose() runs before anything is released, then the push
     * service and its receiver, speech and sound, the card readers, the camera and the secondary
     * display, with super last.
     */
    @Override
    protected void onDestroy() {
        dispose();
        ISUS.Companion.getInstance().stopService();
        unregisterReceiver(mISUSReceiver);

        SyslogUtil.logN("应用被关闭，推送已停止！");
        if (null != mSpeechSynthesizer) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
        if (null != mPlayer) {
            mPlayer.release();
            mPlayer = null;
        }
        releaseCardReader();
        if (cameraView.getVisibility() == View.VISIBLE) {
            cameraView.pauseDate();
            cameraView.pauseVideo();
        }
        if (null != presentation) {
            presentation.dissmissPresentation();
        }
        Log.e("HomeActivity", "onDestroy");
        super.onDestroy();
    }

    /**
     * Builds tunnel rows from the server list. Only independent tunnels become rows. A
     * non-independent tunnel sets isQuick, and when it is the only tunnel it also sets
     * isIndependent. With both flags set the alarm layout is used, sized up to 7 rows; otherwise
     * the attendance layout is used, sized up to 6. Either way the rows are reset and cached data
     * is reloaded. An empty list shows attendance with no rows, and null does nothing.
     */
    @Override
    public void consoleGetTunnels(List<TunnelModel.TunnelItem> tunnelItems) {
        if(tunnelItems!=null){
            mGateInfoItems.clear();
            isIndependent = false;
            isQuick = false;
            if (tunnelItems.size()>=1) {
                for (int i=0; i<tunnelItems.size(); i++) {
                    GateInfoModel.GateInfoItem gateInfoItem = new GateInfoModel.GateInfoItem();
                    gateInfoItem.tunnel_id = tunnelItems.get(i).tunnel_id;
                    gateInfoItem.name = tunnelItems.get(i).name;
                    gateInfoItem.type = tunnelItems.get(i).type;
                    gateInfoItem.direct = tunnelItems.get(i).direct;
                    gateInfoItem.independent = tunnelItems.get(i).independent;
                    gateInfoItem.hasGate = tunnelItems.get(i).hasGate;
                    gateInfoItem.timebasedDirect = tunnelItems.get(i).timebasedDirect;
                    // Status is the direction mapped by direct2Status; an empty direction gives 2,
                    // the same as entry.
                    if (!TextUtils.isEmpty(tunnelItems.get(i).direct)){
                        gateInfoItem.status = direct2Status(tunnelItems.get(i).direct);
                    }else {
                        gateInfoItem.status = 2;
                    }
                    Log.e("HomeActivity", "tunnel_id:"+tunnelItems.get(i).tunnel_id );
                    // For example, tunnels [independent 52, non-independent 60] give one row and
                    // set both flags, so the alarm layout is used. Three non-independent tunnels
                    // give no rows and set only isQuick, so the attendance layout is used with
                    // size 0.
                    if (gateInfoItem.independent) {
                        isIndependent = true;
                        mGateInfoItems.add(gateInfoItem);
                    }
                    else {
                        isQuick = true;
                        if (tunnelItems.size() == 1) {
                            isIndependent = true;
                        }
                    }
                }
                Log.e("HomeActivity", "闸机通道数量为:"+mGateInfoItems.size());

                // The card settings pane learns the row count and reports direction choices back
                // through setStatus.
                mCardSettingsView.setSize(mGateInfoItems.size());
                mCardSettingsView.setCardSettingsListener(this);

                //闸机通道
                if (isIndependent && isQuick) {
                    // Alarm layout: 1 to 3 rows also fetch cameras with the row count as code, 4
                    // to 7 hide the right column, 8 or more hide the alarm view as well, and 0
                    // rows fetch cameras with code 0.
                    if(mGateInfoItems.size()>0&&mGateInfoItems.size()<8) {
                        alarmView.setVisibility(View.VISIBLE);
                        attendView.setVisibility(View.GONE);
                        alarmView.setGateSize(mGateInfoItems.size());


                        if(mGateInfoItems.size()<=3) {
                            mPresenter.getCameraList(mGateInfoItems.size());
                        }else {
                            mRightContent.setVisibility(View.GONE);
                        }
                    }

                    if(mGateInfoItems.size()>=8) {
                        alarmView.setVisibility(View.GONE);
                        mRightContent.setVisibility(View.GONE);
                    }
                    if (mGateInfoItems.size()==0) {
                        alarmView.setGateSize(0);
                        mPresenter.getCameraList(mGateInfoItems.size());
                    }
                }
                else {
                    alarmView.setVisibility(View.GONE);
                    attendView.setVisibility(View.VISIBLE);
                    // Attendance layout: 1 to 3 rows fetch cameras and 4 to 6 hide the right
                    // column. 7 or more hide the content area together with the alarm, right
                    // column and attendance views.
                    if(mGateInfoItems.size()>0&&mGateInfoItems.size()<7) {
                        if(mGateInfoItems.size()<=3) {
                            mPresenter.getCameraList(mGateInfoItems.size());
                        }else {
                            mRightContent.setVisibility(View.GONE);
                        }
                        attendView.setAttendSize(mGateInfoItems.size());
                    }

                    if(mGateInfoItems.size()>=7) {
                        mLayoutContent.setVisibility(View.GONE);
                        alarmView.setVisibility(View.GONE);
                        mRightContent.setVisibility(View.GONE);
                        attendView.setVisibility(View.GONE);
                    }
                    if (mGateInfoItems.size()==0) {
                        attendView.setAttendSize(0);
                        mPresenter.getCameraList(mGateInfoItems.size());
                    }
                }
                //获取实时告警表头
                getInitGateHeadData();
                //获取出入校记录
                getOldData();
                //获取挂失卡
                getOldLossCardData();

                attendView.setListener(this);
            }
            else {
                //无通道！
                Log.e("HomeActivity", "无通道！");

                alarmView.setVisibility(View.GONE);

                // With no tunnels the card settings pane is told size 0 and the attendance view
                // shows no rows; cached records are not reloaded on this path.
                mCardSettingsView.setSize(mGateInfoItems.size());
                mCardSettingsView.setCardSettingsListener(this);

                attendView.setVisibility(View.VISIBLE);
                //只显示出入校记录 

                attendView.setAttendSize(mGateInfoItems.size());
                mPresenter.getCameraList(mGateInfoItems.size());


                attendView.setListener(this);
            }
        }
    }

    @Override
    public void reloadBack() {
        // Camera list reload requested by cameraView, with the row count as the code.
        mPresenter.getCameraList(mGateInfoItems.size());
    }

    @Override
    public void moreCallback(long uid) {
        showMoreDialog(uid);
    }

    @Override
    public void backFirst(RecyclerView recyclerView) {
        // AttendView asks for its list to scroll back after ten idle seconds; no tunnel list is
        // passed.
        startBackTask(null,recyclerView);
    }

    //大图
    @Override
    public void showBigImgDialog(ActionModel.ActionItem infoItem, String info) {
        // AttendView's photo tap opens the big-image dialog with its own caption text.
        showMoreDialogBigImg(infoItem, info);
    }

    //拍照
    @Override
    public void getPhotoPermission() {
        // Photo requested by AttendView: both flags send the result to attendView in
        // onActivityResult.
        isNewAttendance = true;
        isAttendance = true;
        RxPermissions permissions = new RxPermissions(this);
        takePicture();
    }

    @Override
    public void startPicture() {
        // AttendView asks for another photo; where it goes depends on the flags already set.
        takePicture();
    }

    @Override
    public void showAttendanceViewResultDialog(boolean isSuccess) {
        showAttendanceResultDialog(isSuccess);
    }

    @Override
    public void addAttendanceViewDisposable(Disposable disposable) {
        // AttendView's own requests are handed to addDisposable like the activity's own.
        addDisposable(disposable);
    }

    @Override
    public void attendViewShowLoading() {
        showLoading();
    }

    @Override
    public void attendViewDismissLoading() {
        dismissLoading();
    }

    //direct转成status
    private int direct2Status(String direct) {
        // Maps a direction string, ignoring case, to status 1 to 6, and the seek bar shows status
        // - 1. For example, "Duplex" becomes 3, position 2, which setStatusNew turns back into
        // "duplex". Any other value, such as "arrive", becomes 2, the same as entry.
        int status;
        switch (direct.toLowerCase()) {
            case "bypass":
                status = 1;
                break;
            case "entry":
                status = 2;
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
                status = 2;
                break;
        }
        return status;
    }

    /**
     * Photo tap from MoreRecordAdapter. The caption comes from the record's ts, since no info text
     * is passed.
     */
    @Override
    public void moreCallback(ActionModel.ActionItem infoItem) {
        if (infoItem!=null) {
            showMoreDialogBigImg(infoItem, "");
        }
    }

    /**
     * Shows one record's photo at its pixel size. The bitmap is loaded first so that the
     * ImageView's layout size can be set to its width and height, and then it is loaded into the
     * view with fitCenter. The caption is mtext with the ts time when ts is nonzero, replaced by
     * mtext with info when info is not empty.
     */
    private void showMoreDialogBigImg(ActionModel.ActionItem infoItem, String info) {

        SyslogUtil.logI("显示「大图」对话框！");

        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_more_record_big_image, null, false);
        window.setContentView(view);

        final ImageView imageView = view.findViewById(R.id.iv_avatar);

        GlideApp.with(this)
                .asBitmap()
                .load(infoItem.image)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
                        if(resource!=null&&layoutParams!=null) {
                            Log.d("HomeActivity", "attachment width:" + resource.getWidth()+",height:"
                                    + resource.getHeight());
                            layoutParams.width = resource.getWidth();
                            layoutParams.height = resource.getHeight();
                            layoutParams.setMargins(1, 1, 1, 1);
                            imageView.setLayoutParams(layoutParams);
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
        // For example, GateHeadAdapter passes ts 0 and the record's time string, so only the
        // second rule applies; MoreRecordAdapter passes an empty info, so only the first applies.
        if (!TextUtils.isEmpty(infoItem.mtext) && infoItem.ts != 0) {
            contentView.setText(infoItem.mtext+"   "+TimeUtil.mills2StringIschool(infoItem.ts));
        }
        if (!TextUtils.isEmpty(infoItem.mtext) && !TextUtils.isEmpty(info)) {
            contentView.setText(infoItem.mtext+"   "+info);
        }

        final LinearLayout exitButton = view.findViewById(R.id.ll_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyslogUtil.logI("已关闭「大图」对话框！");
                dialog.dismiss();
            }
        });

    }


    /**
     * 限制显示行数，超出时在前面加省略号
     */
    private void setLines(final TextView tvWho, final int maxLens, final String info) {

        // Trims a TextView to its tail once it is laid out. When the text wraps to more than
        // maxLens lines, it keeps the last n characters behind "...", where n is the end index of
        // line maxLens - 1. For example, 50 characters whose second line ends at index 30 become
        // "..." plus the last 30. The listener removes itself after its first call.
        try {
            tvWho.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if(tvWho.getLineCount() > maxLens){
                        //截取该行末尾字符的索引值
                        int lineEndIndex = tvWho.getLayout().getLineEnd(maxLens -1);
                        int length = info.length();

                        String show = "..." + tvWho.getText().subSequence(length - lineEndIndex,length);
                        tvWho.setText(show);
                    }else{
                        tvWho.setText(tvWho.getText());
                    }
                    tvWho.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }catch (Exception e){
            tvWho.setMaxLines(maxLens);
            tvWho.setText(tvWho.getText());
            e.printStackTrace();
        }
    }

    private String getRole(String role) {
        String reRole = role;
        switch (role) {
            case "student":
                reRole = "学生";
                break;
            case "teacher":
                reRole = "老师";
                break;
            case "parent":
                reRole = "家长";
                break;
            case "visitor":
                reRole = "访客";
                break;
            default:
                break;
        }
        return reRole;
    }

    /**
     * 挂失卡对话框自动关闭倒计时
     */
    private void startMissTime(){
        // The previous countdown is cancelled first, so a second lost card restarts the ten
        // seconds. The task runs on the Timer thread, dismisses the dialog the field holds when it
        // fires, and then cancels its own timer.
        if(mTimer!=null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(lossCardDialog.isShowing()){
                    lossCardDialog.dismiss();
                }

                mTimer.cancel();
                mTimer.purge();
            }
        },10*1000);
    }

    private void startNewLogic() {
        Log.e("HomeActivity", "startNewLogic: voiceIsPlaying:"+voiceIsPlaying );
        // While speech is playing, the listener is swapped for one that, when the current
        // utterance ends, clears the flag and goes on with this queue, not the second logic's.
        if (voiceIsPlaying) {
            mSpeechSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {
                @Override
                public void onSynthesizeStart(String utteranceId) {

                }

                @Override
                public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {

                }

                @Override
                public void onSynthesizeFinish(String utteranceId) {

                }

                @Override
                public void onSpeechStart(String utteranceId) {

                }

                @Override
                public void onSpeechProgressChanged(String utteranceId, int progress) {

                }

                @Override
                public void onSpeechFinish(String utteranceId) {
                    voiceIsPlaying = false;
                    startNewLogic();
                }

                @Override
                public void onError(String utteranceId, SpeechError error) {
                    voiceIsPlaying = false;
                }
            });
        }
        else {
            if(mPlayer!=null && mPlayer.isPlaying()) {
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        startNewVoiceLogic();
                    }
                });
            }
            else {
                startNewVoiceLogic();
            }
        }

    }

    /**
     * voiceType selects the queue: 0 reads voiceInfos, 1 reads voiceLossCards.
     */
    private void startNewLogicSecond(final int voiceType) {
        // Does nothing until the speech engine exists.
        if(mSpeechSynthesizer==null){
            return;
        }
        // Installs a listener that marks speech as playing and, when an utterance ends, speaks the
        // next item of the same queue unless a visitor phrase has just ended. The listener is
        // replaced on each call, so it follows the queue type of the latest call. The first item
        // is then spoken at once.
        mSpeechSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {
            @Override
            public void onSynthesizeStart(String utteranceId) {
                Log.d("HomeActivity", "语音合成开始！");

            }

            @Override
            public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {

            }

            @Override
            public void onSynthesizeFinish(String utteranceId) {
                Log.d("HomeActivity", "语音合成结束！");

            }

            @Override
            public void onSpeechStart(String utteranceId) {
                voiceIsPlaying = true;
                SyslogUtil.logI("一段语音播报开始！");
                Log.d("HomeActivity", "一段语音播报开始！");

            }

            @Override
            public void onSpeechProgressChanged(String utteranceId, int progress) {

            }

            @Override
            public void onSpeechFinish(String utteranceId) {
                voiceIsPlaying = false;
                SyslogUtil.logI("一段语音播报结束！");
                Log.d("HomeActivity", "一段语音播报结束！");

                // A visitor phrase ends the chain; isVisitor stays true until the alarm path
                // clears it.
                if (isVisitor) {
                    return;
                }
                startNewVoiceLogicSecond(voiceType);

            }

            @Override
            public void onError(String utteranceId, SpeechError error) {
                voiceIsPlaying = false;
                Log.e("HomeActivity", "onError: 语音播放失败："+ error.description);
                SyslogUtil.logE("语音播放失败：" + error.description);
            }
        });

        startNewVoiceLogicSecond(voiceType);
    }

    /**
     * Takes and removes the head of the chosen queue, then speaks it if the engine is ready. An
     * alarm record's message is spoken only when its switch allows it: switchNormal for alert
     * false, switchException for alert true. A lost card always gives the same fixed phrase.
     * Skipped items, and items met while the engine is not ready, are still removed; an empty
     * queue does nothing.
     */
    private void startNewVoiceLogicSecond(int voiceType) {
        if (voiceType == VOICE_TYPE_ALARM) {
            Log.e("HomeActivity", "size:"+voiceInfos.size() );
            if (voiceInfos.size() == 0) {
                return;
            }

            UserInfoModel infoModel = voiceInfos.get(0);
            voiceInfos.remove(0);

            Log.e("HomeActivity", "当前infoModel:"+infoModel.toString() );
            String msg;

            msg = infoModel.message;

            Log.e("HomeActivity", "startNewVoiceLogic: isReady："+ isReady );
            if(isReady) {
                Log.e("HomeActivity", "播报语音:" + msg);
                Log.e("HomeActivity", "infoModel.alert:" + infoModel.alert);
                Log.e("HomeActivity", "switchNormal:" + switchNormal);
                Log.e("HomeActivity", "switchException:" + switchException);
                //正常
                if (!infoModel.alert) {
                    if(!switchNormal) {
                        return;
                    }
                }
                //异常
                else if (infoModel.alert) {
                    if (!switchException) {
                        return;
                    }
                }

                mSpeechSynthesizer.speak(msg);

            }
        }else if (voiceType == VOICE_TYPE_LOSS_CARD) {
            //挂失卡
            if (voiceLossCards.size() == 0) {
                return;
            }
            voiceLossCards.remove(0);

            if (isReady) {
                Log.e("HomeActivity", "播报语音：该卡已挂失!");
                SyslogUtil.logI("播报语音：该卡已挂失!");
                mSpeechSynthesizer.speak("该卡已挂失");
            }

        }
    }

    private void startNewVoiceLogic() {
        Log.e("HomeActivity", "startNewVoiceLogic: size:" + voiceInfos.size());
        if (voiceInfos.size() == 0) {
            return;
        }
        String msg;

        UserInfoModel infoModel = voiceInfos.get(0);
        voiceInfos.remove(0);

        Log.e("HomeActivity", "startNewVoiceLogic: 当前infoModel:" + infoModel.toString());

        if (!infoModel.isA) {
            SyslogUtil.logI("语音逻辑：当前是B类型（语音）！");
            if (voiceInfos.size() >= 2) {
                SyslogUtil.logI("语音逻辑：因为B的长度太长，所以丢弃当前！");
                Log.e("HomeActivity", "startNewVoiceLogic: 因为是B长度太长，丢弃当前");
                startNewVoiceLogic();
                return;
            }
        }

        SyslogUtil.logI("语音逻辑：当前是A类型（嘟嘟嘟）！");

        Date nowDate = new Date();//获取当前系统时间...
        long timeStamp = nowDate.getTime();
        Date oldDate = infoModel.sysTs;//获取数据的时间...
        int time = (int) ((timeStamp - oldDate.getTime()) / 1000);
        Log.e("HomeActivity", "startNewVoiceLogic: time:" + time);
        if (time > 5) {
            SyslogUtil.logI("语音逻辑：因为时间间隔太大，丢弃当前！");
            Log.e("HomeActivity", "startNewVoiceLogic: 因为时间间隔太大，丢弃当前。");
            startNewVoiceLogic();
            return;
        }
        if (infoModel.isA) {
            SyslogUtil.logI("语音逻辑：开始播报A类型（嘟嘟嘟）！");
            Log.e("HomeActivity", "startNewVoiceLogic: 开始播报嘟嘟嘟!");
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    SyslogUtil.logI("语音逻辑：A类型（嘟嘟嘟）播报完啦！");

                    startNewVoiceLogic();
                }
            });
        } else {
            //播放文字
            msg = "住校生" + infoModel.username + "出校门";
            Log.e("HomeActivity", "startNewVoiceLogic: isReady：" + isReady);
            Log.e("HomeActivity", "startNewVoiceLogic: MP3是否在播放:" + (mPlayer != null && mPlayer.isPlaying()));
            if(isReady
                    && mPlayer!=null
                    && !mPlayer.isPlaying()
                    ) {
                Log.e("HomeActivity", "startNewVoiceLogic: 播报语音");
                mSpeechSynthesizer.speak(msg);
                SyslogUtil.logI("语音逻辑：开始播报B类型（语音播报）！");
            }
        }
    }


    /**
     * 读卡操作
     */
    private void readIDCard() {
        // Reads an ID card on reader type 2. Result 144, equal to the 0x90 that startCard checks
        // as SAM status, together with card type 0 counts as a read. It then calls demoBeepOn,
        // builds the photo, fills visitorName and visitorIdNum, closes the prompt and the retry,
        // and calls checkInOut. Any other result starts a 100 ms interval that calls this method
        // again. An exception closes the activity after a toast.
        readIdCardNow = true;
        try {
            if (null == iDCardDevice) {
                iDCardDevice = new publicSecurityIDCardLib(this);
            }

            iDCardDevice.ID_Authenticate(false);

            //读基本信息接口
            int nError = iDCardDevice.ID_ReadCardBaseMsg();
            if (nError == 144) {

                int cardType = iDCardDevice.GetCardType();
                if (cardType == 0)
                {
                    readIdCardNow = false;
                    iDCardDevice.IsFingerExist();
                    usbDeviceLib.demoBeepOn();
                    // The photo data is converted to colour values and wrapped as a 102 x 126 ARGB
                    // bitmap; the scaled copy keeps that size.
                    int[] bmp = iDCardDevice.convertByteToColor(iDCardDevice.getBmpfileData(pkName));
                    Bitmap tempBitmap = Bitmap.createBitmap(bmp, 102, 126, Bitmap.Config.ARGB_8888);
                    bitmap = Bitmap.createScaledBitmap(tempBitmap, 102, 126, false);
                    visitorName = iDCardDevice.getName();
                    visitorIdNum = iDCardDevice.getIDNo();
                    Log.d("HomeActivity", "name:" + visitorName + ",id:" + visitorIdNum);

                    // 若当前身份证弹框还打开着，则强制执行关闭操作
                    if (cardAlarmDialog != null && cardAlarmDialog.isShowing()) {
                        cardAlarmDialog.dismiss();
                    }

                    // 取消定时器
                    if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
                        countDownDisposable.dispose();
                    }

                    // 开始获取当前身份证号码对应的信息
                    checkInOut();
                }
            } else {
                if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
                    countDownDisposable.dispose();
                }

                // Retry: interval ticks arrive on the main thread every 100 ms, and each re-enters
                // readIDCard. A failed attempt disposes this interval and starts a new one; a good
                // read disposes it.
                countDownDisposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.functions.Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                readIDCard();
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("刷卡器初始化失败，请重启应用");
            finish();
        }
    }

    /**
     * 获取访客信息
     */
    private void checkInOut() {
        // Looks the visitor up by ID number. An error, a nonzero code, no data, status 4 or status
        // -2 (visited and refused, as the status dialog labels them) opens a new registration
        // form. Any other status opens the status dialog for this number. Loading is dismissed
        // before either dialog opens.
        SyslogUtil.logE("访客管理 => 用户刷身份证，开始验证是否已经录入信息！");
        AppService.getInstance().getVisitorData(-1, visitorIdNum)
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
                        if (response.code != 0
                                || response.data == null
                                || response.data.status == 4
                                || response.data.status == -2) {

                            showVisitorDialog();
                        } else {
                            showVisitorStatusDialog(visitorIdNum);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        Log.e("HomeActivity", "访客管理 => 获取访客信息失败！" + e.getMessage());
                        showVisitorDialog();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }



    /**
     * 考勤录入弹框
     * type = 0 时先选择学生再拍照，type = 1 时直接拍照并使用传入的 uid
     */
    private void showAttendanceDialog(final int type, final long uid) {
        // Clears every value of the previous entry so that nothing carries over, and marks
        // attendance mode for onActivityResult. Back or a touch outside clears that mode through
        // the cancel listener; the exit button also clears isNewAttendance.
        isAttendance = true;
        SyslogUtil.logI("显示「考勤录入」对话框！");
        mSchoolType = null;
        mAttendanceUid = 0;
        mAttendanceGid = 0;
        mAttendanceType = 0;
        mAttendanceFile = null;
        ivAvatar = null;
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                isAttendance = false;
            }
        });
        dialog.show();
        Window window = dialog.getWindow();

        if (null == window) {
            return;
        }

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) getResources().getDimension(R.dimen.x500_for_classbadge);
        attributes.height = (int) getResources().getDimension(R.dimen.x600_for_classbadge);
        window.setAttributes(attributes);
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
        final Button btnOut = view.findViewById(R.id.btn_out);
        final Button btnEnter = view.findViewById(R.id.btn_enter);
        Button btnCommit = view.findViewById(R.id.btn_commit);


        if (type == 0) {
            // Classes are grouped by degree, then grade, then class for the selector. Each row
            // builds new SchoolType and Grade objects, so the grouping relies on how those classes
            // define equals and hashCode. For example, two rows of one degree and grade with
            // different classes give one degree and one grade holding two classes when equality
            // compares values.
            final Map<SchoolType, Map<Grade, List<com.zr.addressselector.model.Class>>> map = new HashMap<>();
            SyslogUtil.logI("考勤录入 => 开始获取班级信息！");
            // 初始化地址选择器的选项列表
            AppService.getInstance().getSchoolClassList(PreferenceManager.Companion.getInstance().getSchoolId())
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
                        public void onNext(List<ClassModel> classModels) {
                            SyslogUtil.logI("获取班级数据列表成功！有" + classModels.size() + "条数据！");
                            Log.e("HomeActivity", "获取班级数据列表成功！" + classModels.toString());
                            for (ClassModel clzz : classModels) {
                                SchoolType schoolType = new SchoolType();
                                schoolType.degree = clzz.degree;
                                schoolType.degreeValue = clzz.degreeValue;
                                Grade grade = new Grade();
                                grade.nj_name = clzz.nj + "级";
                                com.zr.addressselector.model.Class aClass = new com.zr.addressselector.model.Class();
                                aClass.gid = clzz.id;
                                aClass.bj_name = clzz.bj + "班";

                                if (map.containsKey(schoolType)) {
                                    if (map.get(schoolType).containsKey(grade)) {
                                        map.get(schoolType).get(grade).add(aClass);
                                    } else {
                                        map.get(schoolType).put(grade, new ArrayList<com.zr.addressselector.model.Class>());
                                        map.get(schoolType).get(grade).add(aClass);
                                    }
                                } else {
                                    map.put(schoolType, new HashMap<Grade, List<com.zr.addressselector.model.Class>>());
                                    map.get(schoolType).put(grade, new ArrayList<com.zr.addressselector.model.Class>());
                                    map.get(schoolType).get(grade).add(aClass);
                                }
                            }

                            final AddressSelector selector = new AddressSelector(HomeActivity.this);
                            selector.setSchoolTypes(new ArrayList<>(map.keySet()));
                            // Selector callbacks walk down the levels. A degree loads its grades,
                            // a grade loads its classes for the degree kept in mSchoolType, a
                            // class fetches its students, and a chosen student sets
                            // mAttendanceUid, shows the result and reveals Next.
                            selector.setOnAddressSelectedListener(new OnAddressSelectedListener() {
                                @Override
                                public void onAddressSelected(SchoolType schoolType, Grade grade, com.zr.addressselector.model.Class aClass, Student student) {
                                    if (student == null) {
                                        return;
                                    }
                                    String result = schoolType.degree + " " + grade.nj_name + " " + aClass.bj_name + " " + student.name;
                                    tvResult.setText(result);
                                    mAttendanceUid = student.uid;
                                    SyslogUtil.logI("「考勤录入」=> 选择学生成功：" + result + "uid为：" + mAttendanceUid);
                                    frameLayout.setVisibility(View.GONE);
                                    btnNext.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onProvinceSelected(SchoolType selectedSchoolType) {
                                    mSchoolType = selectedSchoolType;
                                    selector.setGrades(new ArrayList<>(map.get(selectedSchoolType).keySet()));
                                }

                                @Override
                                public void onCitySelected(Grade grade) {
                                    selector.setClasses(map.get(mSchoolType).get(grade));
                                }

                                @Override
                                public void onCountySelected(com.zr.addressselector.model.Class aClass) {
                                    mAttendanceGid = aClass.gid;
                                    SyslogUtil.logI("「考勤录入」=> 选中了班级，班级ID为：" + mAttendanceGid + ",开始获取学生列表接口！");

                                    AppService.getInstance()
                                            .getClassStudentListInfo(mAttendanceGid)
                                            .subscribe(new Observer<List<StudentListModel.StudentModel>>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                    addDisposable(d);
                                                }

                                                @Override
                                                public void onNext(List<StudentListModel.StudentModel> studentModels) {
                                                    // An empty class leaves the selector as it is and
                                                    // asks for another class.
                                                    if (studentModels.size() == 0) {
                                                        SyslogUtil.logI("当前班级没有学生！提示用户更换班级！");
                                                        ToastUtil.show("当前班级没有学生，请更换班级！");
                                                        return;
                                                    }

                                                    List<Student> data = new ArrayList<>();
                                                    for (StudentListModel.StudentModel stu : studentModels) {
                                                        Student stuModel = new Student(stu.uid, stu.username);
                                                        data.add(stuModel);
                                                    }
                                                    //按首字母排序
                                                    Collections.sort(data, new Comparator<Student>() {
                                                        @Override
                                                        public int compare(Student student, Student t1) {
                                                            String a = FirstLetterUtil.getFirstLetter(student.name);
                                                            String b = FirstLetterUtil.getFirstLetter(t1.name);
                                                            Collator instance = Collator.getInstance(Locale.CHINESE);
                                                            return instance.compare(a, b);
                                                        }
                                                    });
                                                    selector.setStudents(data);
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
                            frameLayout.addView(selector.getView());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Without a class list the dialog cannot go on, so it closes and
                            // leaves attendance mode.
                            SyslogUtil.logE("访客管理 => 获取班级列表失败！" + e.getMessage());
                            ToastUtil.show("获取班级列表失败！" + e.getMessage());
                            dismissLoading();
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
                    // Tapping the result toggles between the picker and the Next button, so a
                    // choice can be changed before moving on. Next shows only once a student is
                    // picked.
                    if (frameLayout.getVisibility() == View.GONE) {
                        frameLayout.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.GONE);
                    } else if (mAttendanceUid != 0) {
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



        // Type 1 skips the picker: the uid comes from the caller, the class id stays 0, and the
        // camera opens at once.
        if (type == 1) {
            SyslogUtil.logI("访客管理 => 直接调相机操作！");
            layoutStep1.setVisibility(View.GONE);
            layoutStep2.setVisibility(View.VISIBLE);
            tvTime.setText(TimeUtil.getNowTime("HH:mm:ss"));
            takePicture();
            mAttendanceUid = uid;
        }

        // Entry is type 1 and exit is type 2; commit refuses the initial 0.
        btnOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEnter.setSelected(false);
                btnOut.setSelected(true);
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
                btnEnter.setSelected(true);
                btnOut.setSelected(false);
                mAttendanceType = 1;
                SyslogUtil.logI("考勤录入 => 用户点击了设置为入校时间状态！status:" + mAttendanceType);
            }
        });

        // Commit needs a type and a photo. The uid is already set, since Next appears only after a
        // student is chosen and type 1 passes one. On success the success dialog shows and
        // completion closes this dialog; an error closes it and shows the failure dialog.
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAttendanceType == 0) {
                    ToastUtil.show("请选选择考勤类型！");
                    return;
                }
                if (mAttendanceFile == null) {
                    ToastUtil.show("请选择考勤照片！");
                    return;
                }
                showLoading();
                File temp = CompressHelper.getDefault(HomeActivity.this).compressToFile(mAttendanceFile);  //同步压缩图片

                SyslogUtil.logI("考勤录入 => 开始推送考勤信息到服务器！");
                AppService.getInstance()
                        .addActionAsync(mAttendanceUid, mAttendanceType, mAttendanceGid, temp)
                        .subscribe(new Observer<LslResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(LslResponse lslResponse) {
                                SyslogUtil.logI("访客管理 => 视频服务器推送信息成功！");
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
     * Opens the leave list for a user, replacing any list already open. It returns early when uid
     * is 0 or a leave model is passed. The list fills only if the dialog is still showing when the
     * reply comes, and the header uses the first entry's name.
     */
    private void showLeaveDialog(long uid, LeaveInfo.LeaveModel recvLeaveInfo) {
        if (leaveDialog != null && leaveDialog.isShowing()) {
            leaveDialog.dismiss();
            leaveDialog = null;
        }
        if (uid == 0 || recvLeaveInfo != null) return;
        SyslogUtil.logI("显示「请假列表」对话框！");
        leaveDialog = new Dialog(this, R.style.DialogNoBg);
        leaveDialog.setCanceledOnTouchOutside(true);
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
        AppService.getInstance().leave(uid).subscribe(new Observer<LeaveInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(LeaveInfo leaveInfo) {
                // The reply can arrive after the dialog was closed, so it is used only while the
                // dialog still shows.
                if (leaveDialog.isShowing()) {
                    if (leaveInfo != null && leaveInfo.list!=null && leaveInfo.list.size()>0) {
                        leaveAdapter.setData(leaveInfo.list);
                        if (leaveInfo.list.get(0) != null) {
                            tv_tips.setText(leaveInfo.list.get(0).name + "的请假情况");
                        }
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                SyslogUtil.logE("获取请假列表失败！" + e.getMessage());
                ToastUtil.show("获取请假列表失败！" + e.getMessage());
            }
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

    /**
     * Shows one leave request: avatars, times, duration and a status-coloured badge. The duration
     * uses diff = stop - start, days = diff / 86400 and hours = (diff % 86400) / 3600; with
     * leftover hours it shows total hours, otherwise days. For example, 93600 shows 26 hours and
     * 172800 shows 2 days. A span that is not positive leaves the layout's text.
     */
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
        apply_msg.setText(Html.fromHtml(getString(R.string.apply_msg, recvLeaveInfo.apply_msg)));
        apply_name.setText(recvLeaveInfo.applyName);
        audit_name.setText(recvLeaveInfo.auditName);
        apply_time.setText(TimeUtil.mills2String(recvLeaveInfo.applyTime));
        audit_time.setText(TimeUtil.mills2String(recvLeaveInfo.perm_time));
        // Status 1 is pending, 2 approved and 3 refused, each with its own background and colour;
        // any other value keeps the layout defaults.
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
        // Shows the success or failure layout according to state, with a close button.
        SyslogUtil.logI("显示考勤推送结果！状态：" + state);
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

    /**
     * Opens the visitor record list and fetches the current page; the adapter is created before
     * the fetch so the reply has somewhere to go. The page index is not reset, so the list reopens
     * on the page last viewed. Back stops at page 1, and next stops once isEndPage is set.
     */
    private void showVisitorRecordDialog() {
        SyslogUtil.logI("访客管理 => 展示访客记录对话框！");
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
        recyclerView.setAdapter(visitorAdapter = new VisitorRecordAdapter(this));
        getVisitorRecordList();
        visitorView.findViewById(R.id.btn_before).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Writes the bitmap as a quality-100 JPEG to tempImg.jpg in the app's pictures folder,
        // overwriting the previous one, and returns the file. A write error is only printed, and
        // the file is returned anyway.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tempImg.jpg");
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Fetches page visitorPageIndex with visitorPageSize rows into visitorAdapter. For example, 10
     * rows leave isEndPage false and a later page of 3 sets it. After a last page of exactly 10
     * rows, next fetches one empty page before isEndPage turns true.
     */
    private void getVisitorRecordList() {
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

    // 显示访客管理对话框！
    private void showVisitorDialog() {
        // Opens the registration form for the ID card just read. It clears the previous photo,
        // teacher and avatar view, fills in name, ID number and default times, and uses the card
        // photo as the upload file when one exists. The card holder is registered with the server
        // at once. Commit uploads the photo and then the visit, and opens the status dialog on
        // success.
        isAttendance = false;
        isNewAttendance = false;
        visitorFile = null;
        mTeacherUid = -1;
        visitorIvAvatar = null;
        SyslogUtil.logI("访客管理 => 显示访客管理对话框！");
        Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        Window win = dialog.getWindow();
        if (win == null) {
            return;
        }
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = (int) getResources().getDimension(R.dimen.x950_for_classbadge);
        lp.height = (int) getResources().getDimension(R.dimen.x650_for_classbadge);
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_data, null, false);
        win.setContentView(view);
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        visitorLayoutSelect = view.findViewById(R.id.ll_select);
        EditText editContent = view.findViewById(R.id.edit_content);
        final TextView tvLimit = view.findViewById(R.id.tv_limit);

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // For example, at 14:05 the start shows "14:05" and is stored as
        // TimeUtil.getNowTime("yyyy-MM-dd ") followed by "14:05:00"; the end then shows "15:05".
        visitorStartTime = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
        tvTimeStart.setText(visitorStartTime);
        visitorStartTime = TimeUtil.getNowTime("yyyy-MM-dd ") + visitorStartTime + ":00";
        // The end time is one hour after the start, with its own date: at 23:30 the end becomes
        // "<tomorrow> 00:30:00".
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        visitorEndTime = String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), minute);
        tvTimeEnd.setText(visitorEndTime);
        visitorEndTime = String.format(Locale.getDefault(), "%tF ", calendar) + visitorEndTime + ":00";

        tvName.setText(String.format("访客姓名：%s", visitorName));
        tvIdNum.setText(String.format("身份证号：%s", visitorIdNum));

        // With a card photo the form starts with it as the upload file; otherwise the camera must
        // supply one.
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
        visitorLayoutSelect.setOnClickListener(new View.OnClickListener() {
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
        // 添加监听
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = editContent.getText().toString().trim();
                // For example, 205 trimmed characters show "205/200" in red.
                tvLimit.setText(String.format(Locale.getDefault(), "%d/200", temp.length()));
                if (temp.length() > 200) {
                    tvLimit.setTextColor(getResources().getColor(R.color.text_color_red));
                } else {
                    tvLimit.setTextColor(getResources().getColor(R.color.visitor_limit_tv));
                }
            }
        });
        // 添加访客身份证用户
        if (visitorFile == null) {
            ToastUtil.show("获取身份证照片失败了，请重试！");
        } else {
        SyslogUtil.logE("访客管理 => 用户刷身份证，添加身份证用户信息！");
        // The ID photo is compressed and sent with the name and number right away; the returned
        // person id is only logged.
        AppService.getInstance().addResidentIdentificationCard(visitorIdNum, visitorName,
                CompressHelper.getDefault(this).compressToFile(visitorFile))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Long personId) {
                        Log.d("HomeActivity", "身份证用户id:" + personId);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
        }

        // Checks run in this order: ID card read, photo, teacher, start and end set, end after
        // start, visitor count present and above zero. The first failure shows a toast and stops.
        view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(visitorName) || TextUtils.isEmpty(visitorIdNum)) {
                    ToastUtil.show("请刷身份证!");
                    return;
                }
                String phone = editPhone.getText().toString().trim();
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
                if (TimeUtil.getVisitorLong(visitorStartTime) >= TimeUtil.getVisitorLong(visitorEndTime)) {
                    ToastUtil.show("结束时间必须大于开始时间！");
                    return;
                }
                String personNum = editPersonNum.getText().toString().trim();
                if (TextUtils.isEmpty(personNum)) {
                    ToastUtil.show("请输入访问人数！");
                    return;
                }
                // Integer.valueOf throws NumberFormatException if the text is not a valid int, for
                // example more than ten digits; that is rejected as well as zero.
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
                // 提交访客申请
                File file = CompressHelper.getDefault(HomeActivity.this).compressToFile(visitorFile);
                // 上传图片
                AppService.getInstance().uploadVisitorAvatar(file)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showLoading();
                            }
                        })
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(String fileUrl) {
                                // The uploaded photo's URL goes into the visit request, and the
                                // form closes only when that request succeeds.
                                SyslogUtil.logI("访客管理 => 上传访客图片成功！");
                                AppService.getInstance().setVisitorData(
                                                visitorIdNum,
                                                visitorName,
                                                phone,
                                                fileUrl,
                                                mTeacherUid,
                                                visitorStartTime,
                                                visitorEndTime,
                                                personNum,
                                                desc)
                                        .subscribe(new Observer<LslResponse>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                addDisposable(d);
                                            }

                                            @Override
                                            public void onNext(LslResponse response) {
                                                SyslogUtil.logI("访客管理 => 提交访客申请成功！");
                                                ToastUtil.show("提交访客申请成功！");
                                                dialog.dismiss();
                                                showVisitorStatusDialog(visitorIdNum);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                SyslogUtil.logE("访客管理 => 提交访客申请失败！");
                                                ToastUtil.show("提交访客申请失败！" + e.getMessage());
                                                Log.e("HomeActivity", "提交访客申请失败！" + e.getMessage());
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

    // 显示访客选择教师对话框！
    private void showVisitorSelectDialog() {
        // Lets the user pick the visited teacher from a list sorted by LetterComparator, with a
        // letter bar to jump through it. The whole list is fetched as one page of
        // Integer.MAX_VALUE rows, and a fetch error closes the dialog.
        Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        Window win = dialog.getWindow();
        if (win == null) {
            return;
        }
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = (int) getResources().getDimension(R.dimen.x500_for_classbadge);
        lp.height = (int) getResources().getDimension(R.dimen.x600_for_classbadge);
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_select_teacher, null, false);
        win.setContentView(view);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        TextView tvName = view.findViewById(R.id.edit_name);
        Button btnOk = view.findViewById(R.id.btn_ok);
        FrameLayout frameLayout = view.findViewById(R.id.layout_select);
        WaveSideBarView waveSideBarView = view.findViewById(R.id.wave_side_bar);
        // The teacher the form shows, put back if the dialog is closed with exit.
        final long shownTeacherUid = mTeacherUid;
        final String shownTeacherName = teacherName;
        // 设置adapter
        final ContactsAdapter mContactsAdapter = new ContactsAdapter(contacts);
        // 设置item点击事件！
        mContactsAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TeacherModel teacherModel = contacts.get(position);
                // The choice is written to the activity fields at once, not on OK. Closing with
                // exit puts back the teacher the form shows.
                mTeacherUid = teacherModel.uid;
                teacherName = teacherModel.username;
                tvName.setText(teacherModel.username);
                frameLayout.setVisibility(View.GONE);
                btnOk.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mContactsAdapter);
        // 获取数据
        AppService.getInstance().getSchoolTeacherList(1, Integer.MAX_VALUE)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .subscribe(new Observer<List<TeacherModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<TeacherModel> list) {
                        // The list is replaced rather than appended to, so reopening the dialog
                        // does not duplicate teachers.
                        contacts.clear();
                        contacts.addAll(list);
                        Collections.sort(contacts, new LetterComparator());
                        mContactsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        Log.e("HomeActivity", "onError: 获取教师列表数据失败：" + e.getMessage());
                        ToastUtil.show("获取教师列表数据失败：" + e.getMessage());
                        dialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoading();
                    }
                });
        // 设置右侧SideBar触摸监听
        waveSideBarView.setOnSelectIndexItemListener(new WaveSideBarView.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Jumps to the first teacher whose name's first letter equals the touched letter;
                // with no match the list stays where it is.
                for (int j = 0; j < contacts.size(); j++) {
                    if (FirstLetterUtil.getFirstLetter(contacts.get(j).username)
                            .equals(index)) {
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(j, 0);
                        return;
                    }
                }
            }
        });
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTeacherUid = shownTeacherUid;
                teacherName = shownTeacherName;
                dialog.dismiss();
            }
        });
        // Tapping the name toggles between the list and the OK button.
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
        // OK needs a chosen teacher, then copies the name to the form's label.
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

    /**
     * Shows hour and minute wheels set to now, or to one hour later for the end. OK writes the
     * start as the date from TimeUtil.getNowTime plus the time, or writes the end with its own
     * date rule below; cancel keeps the previous values.
     */
    private void showSelectTimeDialog(final boolean isStart) {
        SyslogUtil.logI("访客管理 => 显示选择时间对话框，当前选择为:" + (isStart ? "开始" : "结束"));
        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);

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
        hour = view.findViewById(R.id.wheel_hour);
        initHour();
        mins = view.findViewById(R.id.wheel_min);
        initMins();
        // The end wheel starts one hour after now and the start wheel at now; both minute wheels
        // start at the current minute.
        if (!isStart) {
            hour.setCurrentItem(nowHour + 1);
        } else {
            hour.setCurrentItem(nowHour);
        }
        mins.setCurrentItem(nowMinute);
        hour.setVisibleItems(7);
        mins.setVisibleItems(7);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStart) {
                    visitorStartTime = String.format(Locale.getDefault(), "%02d:%02d", hour.getCurrentItem(), mins.getCurrentItem());
                    tvTimeStart.setText(visitorStartTime);
                    visitorStartTime = TimeUtil.getNowTime("yyyy-MM-dd ") + visitorStartTime + ":00";
                    SyslogUtil.logI("访客管理 => 用户选择的开始时间是：" + visitorStartTime);
                } else {
                    visitorEndTime = String.format(Locale.getDefault(), "%02d:%02d", hour.getCurrentItem(), mins.getCurrentItem());
                    tvTimeEnd.setText(visitorEndTime);
                    // An end earlier in the day than the start falls on the next day: with a start
                    // of 23:30, the default 00:30 becomes "<tomorrow> 00:30:00".
                    Calendar endDay = Calendar.getInstance();
                    // substring(11, 16) takes "HH:mm" from the stored start; zero-padded times
                    // compare correctly as text.
                    if (visitorEndTime.compareTo(visitorStartTime.substring(11, 16)) < 0) endDay.add(Calendar.DAY_OF_MONTH, 1);
                    visitorEndTime = String.format(Locale.getDefault(), "%tF ", endDay) + visitorEndTime + ":00";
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
     * Hour items run from 0 to 23, shown as two digits. The range starts at 0, the same base that
     * OK uses when it reads getCurrentItem as the hour.
     */
    private void initHour() {
        NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
        wheelAdapter.setLabel(" 时");
        hour.setViewAdapter(wheelAdapter);
        hour.setCyclic(true);
    }

    /**
     * Same for minutes, from 0 to 59.
     */
    private void initMins() {
        NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        wheelAdapter.setLabel(" 分");
        mins.setViewAdapter(wheelAdapter);
        mins.setCyclic(true);
    }

    /**
     * Shows a visitor's status, fetched by ID number, with pass or refuse buttons when permitted.
     * Status -2 is refused, 1 waiting for entry, 2 entry allowed or exit needed, 3 exit allowed
     * and 4 visited. Each sets the action, status text and colour, and all but 4 speak a phrase.
     * Pass and refuse call the server and, on code 0, reopen this dialog with fresh data.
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
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LslResponse<VisitorModel> response) {
                        // With a nonzero code the dialog keeps its layout defaults.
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
                                    // isFromPass marks the first view after an approval: status 2
                                    // then reads as entry allowed and speaks the welcome. Later
                                    // views of status 2 ask for exit approval.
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
        // The buttons are hidden at once when there is no permission; the async branches above
        // show them only when hasPermit is true.
        if (!hasPermit) {
            btnPass.setVisibility(View.GONE);
            btnRefuse.setVisibility(View.GONE);
        }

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
                if (!hasPermit) {
                    ToastUtil.show("当前学校没有操作权限！如需开通，请联系相关人员！");
                    return;
                }

                SyslogUtil.logI("访客管理 => 用户点击了通过！即将调用打开闸机！");
                // -1 with the ID number names the application by person; the detail dialog passes
                // an application id instead.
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
                                    // After the reply, refuse is visible only in the status-1 case
                                    // with permission, so this marks the approval of a waiting
                                    // entry.
                                    if (btnRefuse.getVisibility() == View.VISIBLE) {
                                        isFromPass = true;
                                    }
                                    SyslogUtil.logI("访客管理 => 保安申请通过成功 => 准备打开闸机");
                                    Log.e("HomeActivity", "访客管理 => 保安申请通过成功 => 准备打开闸机");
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

    /**
     * Speaks a visitor phrase and marks it, so that the speech listener does not go on with the
     * alarm queue afterwards. Nothing happens before the engine exists.
     */
    private void showVisitorVoice(String content) {
        if (mSpeechSynthesizer != null) {
            isVisitor = true;
            mSpeechSynthesizer.speak(content);
        }
    }

    /**
     * Shows one visitor application by id, with approve and refuse buttons when the guard has
     * permission. Labels: -2 refused, 1 pending, 2 in progress with the pass button renamed for
     * leaving, 3 waiting with the button renamed, 4 visited. Approve closes the dialog after any
     * successful reply; refuse only logs and leaves the dialog open.
     */
    private void showVisitorDetailDialog(long applyId) {

        SyslogUtil.logI("访客管理 => 显示访客管理详情对话框！");
        Dialog dialog = new Dialog(this, R.style.DialogNoBg);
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
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LslResponse<VisitorModel> visitorModelLslResponse) {
                        dismissLoading();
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


        // Without permission both buttons are hidden; their handlers do not check again.
        if (!hasPermit) {
            btnPass.setVisibility(View.GONE);
            btnRefuse.setVisibility(View.GONE);
        }
        // 通过
        btnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SyslogUtil.logI("访客管理 => 详情页（等待审批） => 点击通过！调用申请接口!");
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
     * Shows a lost card's number and date and replaces lossCardDialog; startMissTime closes it
     * after ten seconds unless the close button already has.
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
        // Lists mLossCardModels as they are.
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

        // For an empty list only the visibility changes; the adapter is still given the list.
        if (mLossCardModels.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }


        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        LossCardRecordAdapter adapter = new LossCardRecordAdapter(this);
        recyclerView.setAdapter(adapter);

        adapter.setData(mLossCardModels);

        container.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 摄像头对话框
     *
     * @param list 摄像头列表
     */
    private void showCameraDialog(List<CameraModel> list) {
        // Only one camera dialog is open at a time: the old one is dismissed before the new list
        // is shown.
        SyslogUtil.logI("摄像头 => 显示摄像头对话框！");
        if (cameraDialog != null && cameraDialog.isShowing()) {
            cameraDialog.dismiss();
        }
        cameraDialog = new CameraDialog(this, list);
        cameraDialog.show();

    }

    private void produAlarmDate() {
        String mAlarmJson = "{\n" +
                "   \"message\" : \"走读生\",\n" +
                "   \"alert\" : false,\n" +
                "   \"contact\" : \"张三\",\n" +
                "   \"image\" : \"http://att0.files.example/attachment/get/F000AAAAADcJNQYAAAAB5rC05omLAAAAAAAAAAAAAAAAAAAAAAAA\",\n" +
                "   \"username\" : \"水手家长\",\n" +
                "   \"group\" : \"小学2014级1班\",\n" +
                "   \"userid\" : 104050659,\n" +
                "   \"role\" : \"parent\",\n" +
                "   \"tunnel_id\" : 52\n" +
                "}";

        Gson gson = new Gson();
        UserInfoModel user = gson.fromJson(mAlarmJson, UserInfoModel.class);
        if (user.alert) {
            /**
             * 添加报警人列表
             */
            voiceInfos.add(user);
            /**
             * 播报语音
             */
            isVisitor = false;
            startNewLogicSecond(VOICE_TYPE_ALARM);
        }
        user.time = TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
        user.username = "水手家长" + sampleCount++;
        UserInfoModel.UserInfo userinfo = new UserInfoModel.UserInfo();
        UserInfoModel.UserInfo.GateInfo gateInfo = new UserInfoModel.UserInfo.GateInfo();
        gateInfo.gateid = -1;
        userinfo.info = gateInfo;
        user.info = userinfo;
        mAllUserData.add(0, user);


        for (GateInfoModel.GateInfoItem item : mGateInfoItems) {
            if (item.tunnel_id == user.tunnel_id) {
                item.mUserInfoModels.add(0, user);
                mGateHeadAdapterLongSparseArray.get(item.tunnel_id).insertData(0, user);
                mRecyclerViewLongSparseArray.get(item.tunnel_id).scrollToPosition(0);
                break;
            }
        }

        attendView.setListener(this);
        alarmView.setAlarmData(null, user, mAlarmViewMoreListener);
        int size = mAllUserData.size() - 1;
        mACache.put(SIZE_KEY, "" + mAllUserData.size(), 8640000);
        mACache.put(CACHE_KEY + size, mAllUserData.get(0), 8640000);
    }

    private void produTunnelsData() {
        mGateInfoItems.clear();
        attendView.setListener(this);
        List<TunnelModel.TunnelItem> tunnelItems = new ArrayList<>();
        TunnelModel.TunnelItem tunnelItem = new TunnelModel.TunnelItem();
        tunnelItem.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别1";
        tunnelItem.direct = "arrive";
        tunnelItem.hasGate = false;
        tunnelItem.independent = false;
        tunnelItem.tunnel_id = 42;
        TunnelModel.TunnelItem tunnelItem1 = new TunnelModel.TunnelItem();
        tunnelItem1.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别2";
        tunnelItem1.direct = "arrive";
        tunnelItem1.hasGate = true;
        tunnelItem1.independent = false;
        tunnelItem1.tunnel_id = 46;
        TunnelModel.TunnelItem tunnelItem2 = new TunnelModel.TunnelItem();
        tunnelItem2.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别3";
        tunnelItem2.direct = "arrive";
        tunnelItem2.hasGate = true;
        tunnelItem2.independent = false;
        tunnelItem2.tunnel_id = 47;
        TunnelModel.TunnelItem tunnelItem3 = new TunnelModel.TunnelItem();
        tunnelItem3.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别4";
        tunnelItem3.direct = "arrive";
        tunnelItem3.hasGate = true;
        tunnelItem3.independent = false;
        tunnelItem3.tunnel_id = 49;
        TunnelModel.TunnelItem tunnelItem4 = new TunnelModel.TunnelItem();
        tunnelItem4.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别5";
        tunnelItem4.direct = "arrive";
        tunnelItem4.hasGate = true;
        tunnelItem4.independent = false;
        tunnelItem4.tunnel_id = 50;
        TunnelModel.TunnelItem tunnelItem5 = new TunnelModel.TunnelItem();
        tunnelItem5.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别6";
        tunnelItem5.direct = "arrive";
        tunnelItem5.hasGate = true;
        tunnelItem5.independent = false;
        tunnelItem5.tunnel_id = 51;
        TunnelModel.TunnelItem tunnelItem6 = new TunnelModel.TunnelItem();
        tunnelItem6.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别7";
        tunnelItem6.direct = "arrive";
        tunnelItem6.hasGate = true;
        tunnelItem6.independent = false;
        tunnelItem6.tunnel_id = 52;
        TunnelModel.TunnelItem tunnelItem7 = new TunnelModel.TunnelItem();
        tunnelItem7.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别8";
        tunnelItem7.direct = "arrive";
        tunnelItem7.hasGate = true;
        tunnelItem7.independent = false;
        tunnelItem7.tunnel_id = 53;


        tunnelItems.add(tunnelItem);
        tunnelItems.add(tunnelItem1);
        tunnelItems.add(tunnelItem2);
        tunnelItems.add(tunnelItem3);
        tunnelItems.add(tunnelItem4);
        tunnelItems.add(tunnelItem5);
        tunnelItems.add(tunnelItem6);
        tunnelItems.add(tunnelItem7);
        for (int i = 0; i < tunnelItems.size(); i++) {
            if (tunnelItems.get(i).hasGate) {
                GateInfoModel.GateInfoItem gateInfoItem = new GateInfoModel.GateInfoItem();
                gateInfoItem.status = 2;
                gateInfoItem.tunnel_id = tunnelItems.get(i).tunnel_id;
                gateInfoItem.name = tunnelItems.get(i).name;
                gateInfoItem.type = tunnelItems.get(i).type;
                gateInfoItem.direct = tunnelItems.get(i).direct;
                gateInfoItem.independent = tunnelItems.get(i).independent;
                gateInfoItem.hasGate = tunnelItems.get(i).hasGate;
                mGateInfoItems.add(gateInfoItem);
            }
            if (tunnelItems.get(i).independent) {
                isIndependent = true;
                Log.e("testc", "isIndependent:" + isIndependent);
            }
        }
        if (isIndependent == false) {
            if (mGateInfoItems.size() > 0 && mGateInfoItems.size() < 8) {
                alarmView.setVisibility(View.VISIBLE);
                attendView.setVisibility(View.GONE);
                alarmView.setGateSize(mGateInfoItems.size());
                if (mGateInfoItems.size() <= 3) {
                    mPresenter.getCameraList(mGateInfoItems.size());
                } else {
                    cameraView.setVisibility(View.GONE);
                }
            }
            if (mGateInfoItems.size() >= 8) {
                alarmView.setVisibility(View.GONE);
                cameraView.setVisibility(View.GONE);
            }
            if (mGateInfoItems.size() == 0) {
                alarmView.setGateSize(0);
                mPresenter.getCameraList(mGateInfoItems.size());
            }
        } else {
            alarmView.setVisibility(View.GONE);
            attendView.setVisibility(View.VISIBLE);
            if (mGateInfoItems.size() > 0 && mGateInfoItems.size() < 7) {
                if (mGateInfoItems.size() <= 3) {
                    mPresenter.getCameraList(mGateInfoItems.size());
                } else {
                    cameraView.setVisibility(View.GONE);
                }
                attendView.setAttendSize(mGateInfoItems.size());
            }
            if (mGateInfoItems.size() >= 7) {
                alarmView.setVisibility(View.GONE);
                attendView.setVisibility(View.GONE);
                cameraView.setVisibility(View.GONE);
            }
            if (mGateInfoItems.size() == 0) {
                attendView.setAttendSize(0);
                mPresenter.getCameraList(mGateInfoItems.size());
            }
        }
        getInitGateHeadData();
        getOldData();
        getOldLossCardData();
    }

    /**
     * Arms the return-to-top countdown. Handler and timer are created together only when either is
     * missing, so the RecyclerViews passed at that moment are the ones scrolled. Later calls only
     * reset mLastActionTime and add another once-a-second check. For example, scrolls at 0 s and 4
     * s reset the clock, so the jump comes shortly after 14 s.
     */
    private void startBackTask(RecyclerView gateRecyclerView, RecyclerView recyclerView) {
        if (mBackHandler == null || mBackTimer == null) {
            mBackHandler = new TimeHandler(gateRecyclerView, recyclerView);
            mBackTimer = new Timer();
        }

        mLastActionTime = System.currentTimeMillis();
        mBackTimer.schedule(new MyTimerTask(), 100, 1000);
    }

    /**
     * 停止task线程
     */
    private static void stopTimer() {
        // Cancels every scheduled check at once and clears the timer, so the next startBackTask
        // builds a new timer and handler with the views it is given.
        if (mBackTimer != null) {
            mBackTimer.cancel();
            mBackTimer = null;
        }
    }

    /**
     * 检查刷卡器是否存在
     */
    private boolean checkICReader() {
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        Collection<UsbDevice> deviceList = manager.getDeviceList().values();
        for (UsbDevice device : deviceList) {
            if (device.getVendorId() == 65535 && device.getProductId() == 53) {
                return true;
            }
        }
        return false;
    }

    /**
     * 启动串口监听
     */
    private void initSerialPort() {
        // isSerialInit records whether SerialPortUtil.getInstance threw; while it is false,
        // startCard reports an error for reader types 4 and 7.
        try {
            SerialPortUtil.getInstance(this);
            isSerialInit = true;
        } catch (Exception e) {
            isSerialInit = false;
            SyslogUtil.logE(getResources().getString(R.string.open_device_error) + "：" + e.getMessage());
        }
    }

    /**
     * Removes this activity as a listener and marks the port as closed.
     */
    private void closeSerialPort() {
        SerialPortUtil.removeListener(this);
        isSerialInit = false;
    }

    /**
     * Receives a serial card number and moves to the UI thread. There it pads the number to eight
     * characters and prefixes "D5D6", with no base conversion: "1A2B3C" gives "D5D6001A2B3C".
     * Empty data is ignored, and the lookup runs only in swipe-query mode or in the card settings
     * pane.
     */
    @Override
    public void callBack(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(data)) {
                    String paddedData = addZeroForNum(data, 8);
                    cardNum = "D5D6" + paddedData;
                    SyslogUtil.logI("读IC卡成功！卡号为：" + cardNum);
                    Log.e("HomeActivity", "读IC卡成功！卡号为：" + cardNum);
                    ToastUtil.show(cardNum);
                    if (cardAlarmDialog != null && cardAlarmDialog.isShowing()) {
                        cardAlarmDialog.dismiss();
                    }
                    if (isVisitorCard || mType == TYPE_CARD_SETTINGS) {
                        getUserUidAsync(cardNum);
                    }
                }
            }
        });
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {

    }

    @Override
    public void setGateStatusSuccess(final CommonRecyclerHolder holder) {

    }

    @Override
    public void openGateSuccess() {
    }

    @Override
    public void changeTunnelDirectSuccess() {
    }

    @Override
    public void getAllGateInfoError() {
    }

    /**
     * Runs initBaiduMSC on the Timer thread at each tick until a run has succeeded.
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
     * Created on the main thread in startInvsIdCard, so its messages, and so each read attempt,
     * run on the main looper.
     */
    private class InvsIdCardHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == INVSIDCARD_TIME_MSG_CODE) {
                handleInvsIdCard();
            }
        }
    }

    /**
     * Created in startBackTask with the lists to reset. On the idle message it stops the timer
     * first, so no further messages follow, then scrolls each list it was given back to the top.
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
            if (msg.what == GET_TIME_MSG_CODE_STATUS) {
                stopTimer();

                if (gateRecyclerView != null) {
                    gateRecyclerView.scrollToPosition(0);
                }
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * Copies the volatile handler into a local once, so the check and the send use the same value;
     * after stopInvsIdCard the copy is null and nothing is posted.
     */
    private class InvsIdCardTimerTask extends TimerTask
    {
        public void run() {
            InvsIdCardHandler handler = mInvsHandler;
            if(handler != null)
            {

                handler.sendEmptyMessage(INVSIDCARD_TIME_MSG_CODE);
            }
        }
    }

    // 卡片挂失记录适配器
    private static class LossCardRecordAdapter extends CommonRecyclerAdapter<LossCardModel> {

        /**
         * Starts with no data; showLossCardRecordDialog sets the list after creating it.
         */
        LossCardRecordAdapter(Context context) {
            super(context, null, R.layout.loss_card_item);
        }

        /**
         * Each row shows the date and the card number.
         */
        @Override
        public void convert(CommonRecyclerHolder holder, LossCardModel model) {
            if (model != null) {
                holder.setTextViewText(R.id.tv_time, model.date);
                holder.setTextViewText(R.id.tv_card_number, model.cardNumber);
            }
        }
    }

    //计时器，时间到就返回第一条
    private class MyTimerTask extends TimerTask {
        /**
         * Sends the idle message once more than 10,000 ms have passed since mLastActionTime, and
         * keeps sending it every second until TimeHandler stops the timer.
         */
        @Override
        public void run() {
            if (mBackHandler != null) {
                if ((System.currentTimeMillis() - mLastActionTime - (1000 * 10)) > 0) {
                    mBackHandler.sendEmptyMessage(GET_TIME_MSG_CODE_STATUS);
                    Log.e("HomeActivity", "间隔时间大于10秒，滚动到第一条记录！");
                }

            }
        }
    }

    /**
     * 访客记录的适配器
     */
    private class VisitorRecordAdapter extends CommonRecyclerAdapter<VisitorRecordModel> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

        public VisitorRecordAdapter(Context context) {
            super(context, null, R.layout.visitor_item_record);
        }

        /**
         * A row tap closes the record list and opens that application's detail dialog.
         */
        @Override
        public void onClick(View view, int position, CommonRecyclerHolder holder) {
            VisitorRecordModel model = mData.get(position);
            if (model != null) {
                if (visitorRecordDialog != null && visitorRecordDialog.isShowing()) {
                    visitorRecordDialog.dismiss();
                }
                showVisitorDetailDialog(model.id);
            }
        }

        /**
         * Status labels: -2 refused, 1 pending, 2 visiting, 3 waiting to leave and 4 visited;
         * other values leave the status view's earlier text. The root layout gets this adapter as
         * its click listener, with the row position.
         */
        @Override
        public void convert(CommonRecyclerHolder holder, VisitorRecordModel item) {

            if (item != null) {
                holder.setTextViewText(R.id.tv_name, item.name);
                holder.setTextViewText(R.id.tv_phone, item.mobile);
                holder.setTextViewText(R.id.tv_person_num, item.amount + "");
                holder.setTextViewText(R.id.tv_interviewee, item.tName);
                holder.setTextViewText(R.id.tv_start_time, item.start);
                holder.setTextViewText(R.id.tv_end_time, item.end);

                switch (item.status) {
                    case -2:
                        holder.setTextViewText(R.id.tv_status, "审批拒绝");
                        holder.setTextColor(R.color.visitor_record_status_refuse, R.id.tv_status);
                        break;
                    case 1:
                        holder.setTextViewText(R.id.tv_status, "待审批");
                        holder.setTextColor(R.color.visitor_record_status_need, R.id.tv_status);
                        break;
                    case 2:
                        holder.setTextViewText(R.id.tv_status, "正在访问");
                        holder.setTextColor(R.color.visitor_record_status_visiting, R.id.tv_status);
                        break;
                    case 3:
                        holder.setTextViewText(R.id.tv_status, "待出校");
                        holder.setTextColor(R.color.visitor_record_status_need, R.id.tv_status);
                        break;
                    case 4:
                        holder.setTextViewText(R.id.tv_status, "已访问");
                        holder.setTextColor(R.color.visitor_record_status_visited, R.id.tv_status);
                        break;
                }

                holder.setOnClickListener(this, R.id.rootLayout);
            }
        }
    }

    private class QuickAdapter extends CommonRecyclerAdapter<UserInfoModel> {

        public QuickAdapter(Context context) {
            super(context, null, R.layout.layout_item_quick_way);
        }

        @Override
        public void convert(CommonRecyclerHolder holder, final UserInfoModel item) {
            if (item == null) {
                return;
            }
            ImageView imageView = holder.getView(R.id.iv_avatar);

            Glide.with(App.getInstance())
                    .load(AttachHelper.getMlogoUrl(item.avatar))
                    .apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap
                            .default_square))
                    .into(imageView);

            holder.setTextViewText(R.id.tv_name, item.username);
            holder.setTextViewText(R.id.tv_class, item.info.self);
            holder.setTextViewText(R.id.tv_message, item.info.message);

            holder.getView(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreDialog(item.uid);
                }
            });

            if (item.info.status) {
                holder.setTextColor(R.color.text_color, R.id.tv_name, R.id.tv_class, R.id.tv_message);
            } else {
                holder.setTextColor(R.color.text_color_red, R.id.tv_name, R.id.tv_class, R.id.tv_message);
            }
        }

    }

    /**
     * Record list inside one tunnel row. It holds the row's own views from GateParameter and
     * recolours them on every bind from the bound record. A resident student takes the resident
     * colours, other records take the plain ones, and alert records get red text.
     */
    private class GateHeadAdapter extends CommonRecyclerAdapter<UserInfoModel> {
        GateParameter parameter = null;
        LinearLayout linearLayout;
        LinearLayout inSchool;
        LinearLayout outSchool;
        TextView inText;
        TextView outText;
        ImageView inImg;
        ImageView outImg;
        TextView mTvStatus0;
        TextView mTvStatus1;
        TextView mTvStatus2;
        TextView mTvStatus3;
        TextView mTvStatus4;
        TextView mTvStatus5;
        SkinCompatBubbleSeekBar seekBar;
        ListEmptyView emptyView;

        public GateHeadAdapter(Context context, SkinCompatBubbleSeekBar seekBar, GateParameter parameter) {
            super(context, null, R.layout.layout_item_gate_head);
            this.parameter = parameter;
            linearLayout = parameter.getParentLayout();
            inSchool = parameter.getInSchool();
            outSchool = parameter.getOutSchool();
            inText = parameter.getInText();
            outText = parameter.getOutText();
            inImg = parameter.getInImg();
            outImg = parameter.getOutImg();
            mTvStatus0 = parameter.getStatus0();
            mTvStatus1 = parameter.getStatus1();
            mTvStatus2 = parameter.getStatus2();
            mTvStatus3 = parameter.getStatus3();
            mTvStatus4 = parameter.getStatus4();
            mTvStatus5 = parameter.getStatus5();
            this.seekBar = seekBar;
            emptyView = parameter.getEmptyView();
        }

        @Override
        public void convert(CommonRecyclerHolder holder, final UserInfoModel model) {
            if (null == model) {
                return;
            }
            // A bound record means the list is not empty, so the row's empty view is hidden.
            emptyView.setVisibility(View.GONE);
            ImageView avatar = holder.getView(R.id.iv_avatar);
            ImageView parentAvatar = holder.getView(R.id.iv_avatar_parent);
			Log.e("HomeActivity","image:"+model.image);
            // Each photo is shown only when its URL is present; tapping it opens the big image
            // with the record's message and time.
            if (!TextUtils.isEmpty(model.image)) {
                avatar.setVisibility(View.VISIBLE);
                Glide.with(App.getInstance())
                        .load(model.image)
                        .apply(new RequestOptions()
                                .error(R.mipmap.default_square)
                                .placeholder(R.mipmap.default_square))
                        .into(avatar);
            } else {
                avatar.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.aux_image)) {
                parentAvatar.setVisibility(View.VISIBLE);
                Glide.with(App.getInstance())
                        .load(model.aux_image)
                        .apply(new RequestOptions()
                                .error(R.mipmap.default_square)
                                .placeholder(R.mipmap.default_square))
                        .into(parentAvatar);
            } else {
                parentAvatar.setVisibility(View.GONE);
            }
            //赋值Text
            TextView nameText = holder.getView(R.id.tv_name);
            TextView classText = holder.getView(R.id.tv_class);
            TextView messageText = holder.getView(R.id.tv_message);
            TextView roleText = holder.getView(R.id.tv_role);
            nameText.setText(model.username);
            classText.setText(model.group);
            messageText.setText(model.message);
            roleText.setText(model.roleName);

            TextView moreBtnText = holder.getView(R.id.btn_more);
            LinearLayout moreLayout = holder.getView(R.id.ll_more);
            //更多记录弹出框
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreDialog(model.uid);
                }
            });

            parentAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionModel.ActionItem item = new ActionModel.ActionItem();
                    item.uid = model.uid;
                    item.image = model.aux_image;
                    item.mtext = model.message;
                    item.ts = 0l;
                    showMoreDialogBigImg(item, model.time);
                }
            });
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionModel.ActionItem item = new ActionModel.ActionItem();
                    item.uid = model.uid;
                    item.image = model.image;
                    item.mtext = model.message;
                    item.ts = 0l;
                    showMoreDialogBigImg(item, model.time);
                }
            });

            Log.d("HomeActivity","model.is_resident_student:"+model.is_resident_student);
            // Only records with role "student" are split by is_resident_student; every other role
            // takes the non-resident colours.
            if ("student".equals(model.role)) {
                if (model.is_resident_student) {//住宿生
                    linearLayout.setBackgroundColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_is_resident_student));
                    seekBar.setSecondTrackColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_is_bsb_track_color));
                    seekBar.setThumbColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_is_bsb_thumb_color));
                    seekBar.setTrackColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_is_bsb_track_color));
                    moreLayout.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                            R.drawable.gate_item_is_resident_more_btn_bg));
                    moreBtnText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_is_resident_student_more_text));

                    inSchool.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                            R.drawable.main_gate_is_in_out_btn_bg));
                    outSchool.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                            R.drawable.main_gate_is_out_btn_bg));
                    if ("white".equals(SkinPreference.getInstance().getSkinName())) {
                        inText.setTextColor(getResources().getColor(R.color.color_ff5279fc));
                        outText.setTextColor(getResources().getColor(R.color.color_ff5279fc));
                    } else {
                        inText.setTextColor(getResources().getColor(R.color.color_ff5279fc));
                        outText.setTextColor(getResources().getColor(R.color.color_ff5279fc));
                    }
                    if (!model.alert) {
                        nameText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_is_resident_student_text));
                        classText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_is_resident_student_text));
                        messageText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_is_resident_student_text));
                        roleText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_is_resident_student_text));
                    } else {
                        nameText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                        classText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                        messageText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                        roleText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                    }
                } else {//非住宿生
                    linearLayout.setBackgroundColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_not_resident_student));

                    seekBar.setSecondTrackColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_bsb_thumb_color));
                    seekBar.setThumbColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_bsb_thumb_color));
                    seekBar.setTrackColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_bsb_thumb_color));
                    moreLayout.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                            R.drawable.gate_item_more_btn_bg));
                    moreBtnText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_not_resident_student_more_text));
                    inSchool.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                            R.drawable.main_gate_in_out_btn_bg));
                    outSchool.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                            R.drawable.main_gate_out_btn_bg));
                    if ("white".equals(SkinPreference.getInstance().getSkinName())) {
                        inText.setTextColor(getResources().getColor(R.color.color_ffffffff));
                        outText.setTextColor(getResources().getColor(R.color.color_ffffffff));
                    } else {
                        inText.setTextColor(getResources().getColor(R.color.color_ffffffff));
                        outText.setTextColor(getResources().getColor(R.color.color_ffffffff));
                    }
                    if (!model.alert) {
                        nameText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_not_resident_student_text));
                        classText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_not_resident_student_text));
                        messageText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_not_resident_student_text));
                        roleText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_not_resident_student_text));
                    } else {
                        nameText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                        classText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                        messageText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                        roleText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                    }
                }
            } else {
                linearLayout.setBackgroundColor(SkinCompatResources.getColor(App.getAppContext(),
                        R.color.color_main_gate_not_resident_student));
                seekBar.setSecondTrackColor(SkinCompatResources.getColor(App.getAppContext(),
                        R.color.color_main_gate_bsb_thumb_color));
                seekBar.setThumbColor(SkinCompatResources.getColor(App.getAppContext(),
                        R.color.color_main_gate_bsb_thumb_color));
                seekBar.setTrackColor(SkinCompatResources.getColor(App.getAppContext(),
                        R.color.color_main_gate_bsb_thumb_color));
                moreLayout.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                        R.drawable.gate_item_more_btn_bg));
                moreBtnText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                        R.color.color_main_gate_not_resident_student_more_text));

                inSchool.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                        R.drawable.main_gate_in_out_btn_bg));
                outSchool.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                        R.drawable.main_gate_out_btn_bg));
                if (!model.alert) {
                    nameText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_not_resident_student_text));
                    classText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_not_resident_student_text));
                    messageText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_not_resident_student_text));
                    roleText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_not_resident_student_text));
                } else {
                    nameText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.text_color_red_ff584c));
                    classText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.text_color_red_ff584c));
                    messageText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.text_color_red_ff584c));
                    roleText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.text_color_red_ff584c));
                }
            }
        }
    }

    /**
     * Binds one tunnel row. Each bind builds a new nested record adapter, registers it and its
     * list under the tunnel id for the push receiver, and restarts the idle return whenever the
     * list scrolls. A row with a gate gets the mode seek bar and the entry and exit buttons; a row
     * without one shows only its name and mode.
     */
    private class GateAdapter extends CommonRecyclerAdapter<GateInfoModel.GateInfoItem> {
        // last status confirmed by the server, per item position
        ArrayMap<Integer, Integer> map = new ArrayMap<>();
        /**
         * True when no first tap is pending; openGateNew flips it on each first and each second
         * tap.
         */
        boolean isDouble = true;
        /** The row and direction of the tap waiting for its partner. */
        String firstTap;

        public GateAdapter(Context context) {
            super(context, null, R.layout.layout_item_gate);
        }

        @Override
        public void convert(CommonRecyclerHolder holder, GateInfoModel.GateInfoItem item) {
            if (item == null) return;
            LinearLayout llItem = holder.getView(R.id.ll_item_gate);

            LinearLayout btnPass = holder.getView(R.id.btn_pass);
            LinearLayout btnPassOut = holder.getView(R.id.btn_pass_out);
            TextView tvIn = holder.getView(R.id.tv_in);
            TextView tvOut = holder.getView(R.id.tv_out);
            ImageView imgIn = holder.getView(R.id.img_in);
            ImageView imgOut = holder.getView(R.id.img_out);
            SkinCompatBubbleSeekBar mSeekBar = holder.getView(R.id.seekBar_new);
            TextView mTvStatus0 = holder.getView(R.id.tv_status0_new);
            TextView mTvStatus1 = holder.getView(R.id.tv_status1_new);
            TextView mTvStatus2 = holder.getView(R.id.tv_status2_new);
            TextView mTvStatus3 = holder.getView(R.id.tv_status3_new);
            TextView mTvStatus4 = holder.getView(R.id.tv_status4_new);
            TextView mTvStatus5 = holder.getView(R.id.tv_status5_new);
            ListEmptyView emptyView = holder.getView(R.id.emptyView);
            GateParameter parameter = new GateParameter(llItem, btnPass, btnPassOut, tvIn, tvOut, imgIn, imgOut,
                    mTvStatus0, mTvStatus1, mTvStatus2, mTvStatus3,mTvStatus4, mTvStatus5, emptyView);
            RecyclerView recyclerView = holder.getView(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            GateHeadAdapter adapter = new GateHeadAdapter(mContext, mSeekBar, parameter);
            recyclerView.setAdapter(adapter);
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Log.e("HomeActivity", "onScrollStateChanged");
                    // Any scroll state change restarts the ten-second countdown that scrolls this
                    // list back to the top.
                    startBackTask(recyclerView, null);
                }
            });
            adapter.setData(item.mUserInfoModels);
            // Registering by tunnel id lets the receiver insert a new record without rebinding the
            // row; a rebind replaces both entries.
            mGateHeadAdapterLongSparseArray.put(item.tunnel_id, adapter);
            mRecyclerViewLongSparseArray.put(item.tunnel_id, recyclerView);
            // The empty view shows when the row has no records.
            if (item.mUserInfoModels == null || item.mUserInfoModels.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setEmptyViewType(3);
                emptyView.setEmptyText("暂时没有更多数据");
            } else {
                emptyView.setVisibility(View.GONE);
            }

            // hasGate decides which controls the row shows; rl_old is hidden in both branches.
            if (item.hasGate) {
                RelativeLayout rlOld = holder.getView(R.id.rl_old);
                rlOld.setVisibility(View.GONE);
                holder.setViewVisible(View.VISIBLE, R.id.rl_new, R.id.btn_pass, R.id.btn_pass_out, R.id.tv_switch);
                // timebasedDirect adds a sixth position, 5, for the automatic mode; without it the
                // bar has positions 0 to 4.
                if (item.timebasedDirect) {
                    mTvStatus5.setVisibility(View.VISIBLE);
                    mSeekBar.setMax(5.0f);
                    mSeekBar.setSectionCount(5);
                } else {
                    mTvStatus5.setVisibility(View.GONE);
                    mSeekBar.setMax(4.0f);
                    mSeekBar.setSectionCount(4);
                }
                TextView tvHead = holder.getView(R.id.tv_gate_name);
                // The bar is rotated to stand vertically. Its progress is status - 1, and that
                // value is stored in map as the confirmed state for this position.
                mSeekBar.setRotation(90);
                mSeekBar.setProgress(item.status - 1);
                map.put(holder.position, item.status - 1);
                mSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

                    }


                    @Override
                    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

                        // Releasing the thumb redraws the labels and opens the confirm dialog for
                        // the new position.
                        setStatusNew(progress, mSeekBar, mTvStatus0, mTvStatus1, mTvStatus2, mTvStatus3, mTvStatus4, mTvStatus5, tvHead, holder, true);
                    }

                    @Override
                    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

                    }
                });
                // The entry and exit buttons both need a double tap on the same button;
                // openGateNew decides.
                btnPass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGateNew(holder, "entry");
                    }
                });
                btnPassOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGateNew(holder, "exit");

                    }
                });
                tvHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerView.scrollToPosition(0);
                    }
                });
                // Initial draw, with no confirmation.
                setStatusNew(item.status - 1, mSeekBar, mTvStatus0, mTvStatus1, mTvStatus2, mTvStatus3, mTvStatus4, mTvStatus5, tvHead, holder, false);
            } else {
                TextView tvHead = holder.getView(R.id.tv_gate_name);
                RelativeLayout rlNew = holder.getView(R.id.rl_new);
                rlNew.setVisibility(View.GONE);
                RelativeLayout rlOld = holder.getView(R.id.rl_old);
                rlOld.setVisibility(View.GONE);
                holder.setViewVisible(View.GONE, R.id.btn_pass);
                holder.setViewVisible(View.GONE, R.id.btn_pass_out);
                holder.setViewVisible(View.GONE, R.id.tv_switch);
                // status - 1 gives the mode index 0 to 5 that setNoGateStatus names.
                setNoGateStatus(item.status - 1, tvHead, holder);

            }
        }

        private void openGate(CommonRecyclerHolder holder, int dir) {


            // The gate opens only on a second tap on the same button within 350 ms of the first;
            // any other tap starts a new pair.
            if (isDouble || System.currentTimeMillis() - startTime > 350 || !(holder.position + "/" + dir).equals(firstTap)) {
                startTime = System.currentTimeMillis();
                firstTap = holder.position + "/" + dir;
                isDouble = false;
                return;
            } else {
                endTime = System.currentTimeMillis();
                isDouble = true;
            }
            // With taps at 0, 500 and 600 ms, the tap at 500 starts a new pair and the tap at 600
            // opens the gate.
            if (endTime - startTime <= 350) {

                AppService.getInstance().openGateOnce(mData.get(holder.position).id, dir)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showLoading();
                            }
                        })
                        .subscribe(new Observer<LslResponse<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(LslResponse<String> stringLslResponse) {
                                SyslogUtil.logI("闸机单次放行成功！方向：" + (dir == 1 ? "进" : "出"));
                                ToastUtil.show(String.format("00%s号闸机单次放行成功！方向：%s", (holder.position + 1), (dir == 1 ? "进" : "出")));
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.show("闸机单次放行失败！" + e.getMessage());
                                SyslogUtil.logE("闸机单次放行失败！" + e.getMessage());
                                Log.e("HomeActivity", "onError: 闸机单次放行失败！" + e.getMessage());
                                dismissLoading();
                            }

                            @Override
                            public void onComplete() {
                                dismissLoading();
                            }
                        });
            }

        }

        /**
         * Opens the row's gate once in the given direction, "entry" or "exit", on a double tap.
         * For example, entry at 0 ms and then exit at 100 ms on the same row differ in firstTap,
         * so the exit tap starts a new pair; another exit tap at 300 ms opens the exit gate. The
         * toast names the row's gate and the direction.
         */
        private void openGateNew(CommonRecyclerHolder holder, String dir) {


            // The gate opens only on a second tap on the same button within 350 ms of the first;
            // any other tap starts a new pair.
            if (isDouble || System.currentTimeMillis() - startTime > 350 || !(holder.position + "/" + dir).equals(firstTap)) {
                startTime = System.currentTimeMillis();
                firstTap = holder.position + "/" + dir;
                isDouble = false;
                return;
            } else {
                endTime = System.currentTimeMillis();
                isDouble = true;
            }
            if (endTime - startTime <= 350) {

                AppService.getInstance().openGate(mData.get(holder.position).tunnel_id, dir)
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
                                SyslogUtil.logI("闸机单次放行成功！方向：" + dir);
                                if ("entry".equalsIgnoreCase(dir)) {
                                    ToastUtil.show(String.format("%s闸机单次放行成功！方向：进校", mData.get(holder.position).name));
                                } else if ("exit".equalsIgnoreCase(dir)) {
                                    ToastUtil.show(String.format("%s闸机单次放行成功！方向：出校", mData.get(holder.position).name));
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.show("闸机单次放行失败！" + e.getMessage());
                                SyslogUtil.logE("闸机单次放行失败！" + e.getMessage());
                                Log.e("HomeActivity", "onError: 闸机单次放行失败！" + e.getMessage());
                                dismissLoading();
                            }

                            @Override
                            public void onComplete() {
                                dismissLoading();
                            }
                        });
            }

        }

        /**
         * Shows the gate name with its channel mode for a row without a gate.
         *
         * @param status   mode index, from 0 to 5
         * @param textView the gate name view
         */
        private void setNoGateStatus(int status, TextView textView, CommonRecyclerHolder holder) {
            // Values outside 0 to 5 leave the text as it is, as does a null item or an empty name.
            switch (status) {
                case 0:
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String str = mData.get(holder.position).name + "(常开)";
                        textView.setText(str);
                        setLines(textView, sMaxLens, str);
                    }

                    break;
                case 1:
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String str = mData.get(holder.position).name + "(进校)";
                        textView.setText(str);
                        setLines(textView, sMaxLens, str);

                    }
                    break;
                case 2:
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String str = mData.get(holder.position).name + "(双向)";
                        textView.setText(str);
                        setLines(textView, sMaxLens, str);

                    }
                    break;
                case 3:
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String str = mData.get(holder.position).name + "(离校)";
                        textView.setText(str);
                        setLines(textView, sMaxLens, str);

                    }
                    break;
                case 4:
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String str = mData.get(holder.position).name + "(常闭)";
                        textView.setText(str);
                        setLines(textView, sMaxLens, str);

                    }
                    break;
                case 5:
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String str = mData.get(holder.position).name + "(自动)";
                        textView.setText(str);
                        setLines(textView, sMaxLens, str);

                    }
                    break;
            }
        }

        /**
         * Shows mode position progress: its label is coloured and bold, the others are plain, and
         * the gate name gets the mode suffix. With isChange the user must confirm. OK maps the
         * position back to a direction and sends it, storing the position in map on success. An
         * error, cancel or close move the bar and labels back to the stored position. The dialog
         * appears on each release, even at the same position.
         */
        private void setStatusNew(int progress, SkinCompatBubbleSeekBar sbBubbleSeekbar, TextView mTvStatus0, TextView mTvStatus1, TextView mTvStatus2, TextView mTvStatus3, TextView mTvStatus4, TextView mTvStatus5, TextView tvGateName, CommonRecyclerHolder holder, boolean isChange) {
            switch (progress) {
                case 0://常开
                    mTvStatus0.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select));
                    mTvStatus1.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus2.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus3.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus4.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus5.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus0.getPaint().setFakeBoldText(true);
                    mTvStatus1.getPaint().setFakeBoldText(false);
                    mTvStatus2.getPaint().setFakeBoldText(false);
                    mTvStatus3.getPaint().setFakeBoldText(false);
                    mTvStatus4.getPaint().setFakeBoldText(false);
                    mTvStatus5.getPaint().setFakeBoldText(false);
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String gateNameStatus = mData.get(holder.position).name + "(常开)";
                        tvGateName.setText(gateNameStatus);
                        HomeActivity.this.setLines(tvGateName, sMaxLens, gateNameStatus);
                    }
                    break;
                case 1://进校
                    mTvStatus0.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus1.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select));
                    mTvStatus2.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus3.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus4.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus5.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus0.getPaint().setFakeBoldText(false);
                    mTvStatus1.getPaint().setFakeBoldText(true);
                    mTvStatus2.getPaint().setFakeBoldText(false);
                    mTvStatus3.getPaint().setFakeBoldText(false);
                    mTvStatus4.getPaint().setFakeBoldText(false);
                    mTvStatus5.getPaint().setFakeBoldText(false);
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String gateNameStatus = mData.get(holder.position).name + "(进校)";
                        tvGateName.setText(gateNameStatus);
                        HomeActivity.this.setLines(tvGateName, sMaxLens, gateNameStatus);
                    }
                    break;
                case 2://双向
                    mTvStatus0.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus1.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus2.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select));
                    mTvStatus3.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus4.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus5.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus0.getPaint().setFakeBoldText(false);
                    mTvStatus1.getPaint().setFakeBoldText(false);
                    mTvStatus2.getPaint().setFakeBoldText(true);
                    mTvStatus3.getPaint().setFakeBoldText(false);
                    mTvStatus4.getPaint().setFakeBoldText(false);
                    mTvStatus5.getPaint().setFakeBoldText(false);
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String gateNameStatus = mData.get(holder.position).name + "(双向)";
                        tvGateName.setText(gateNameStatus);
                        HomeActivity.this.setLines(tvGateName, sMaxLens, gateNameStatus);
                    }
                    break;
                case 3://离校模式
                    mTvStatus0.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus1.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus2.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus3.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select));
                    mTvStatus4.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus5.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus0.getPaint().setFakeBoldText(false);
                    mTvStatus1.getPaint().setFakeBoldText(false);
                    mTvStatus2.getPaint().setFakeBoldText(false);
                    mTvStatus3.getPaint().setFakeBoldText(true);
                    mTvStatus4.getPaint().setFakeBoldText(false);
                    mTvStatus5.getPaint().setFakeBoldText(false);
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String gateNameStatus = mData.get(holder.position).name + "(离校)";
                        tvGateName.setText(gateNameStatus);
                        HomeActivity.this.setLines(tvGateName, sMaxLens, gateNameStatus);
                    }
                    break;
                case 4://常闭
                    mTvStatus0.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus1.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus2.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus3.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus4.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select));
                    mTvStatus5.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus0.getPaint().setFakeBoldText(false);
                    mTvStatus1.getPaint().setFakeBoldText(false);
                    mTvStatus2.getPaint().setFakeBoldText(false);
                    mTvStatus3.getPaint().setFakeBoldText(false);
                    mTvStatus4.getPaint().setFakeBoldText(true);
                    mTvStatus5.getPaint().setFakeBoldText(false);
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String gateNameStatus = mData.get(holder.position).name + "(常闭)";
                        tvGateName.setText(gateNameStatus);
                        HomeActivity.this.setLines(tvGateName, sMaxLens, gateNameStatus);
                    }
                    break;
                case 5://自动
                    mTvStatus0.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus1.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus2.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus3.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus4.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select_none));
                    mTvStatus5.setTextColor(SkinCompatResources.getColor(App.getAppContext(), R.color.status_switch_select));
                    mTvStatus0.getPaint().setFakeBoldText(false);
                    mTvStatus1.getPaint().setFakeBoldText(false);
                    mTvStatus2.getPaint().setFakeBoldText(false);
                    mTvStatus3.getPaint().setFakeBoldText(false);
                    mTvStatus4.getPaint().setFakeBoldText(false);
                    mTvStatus5.getPaint().setFakeBoldText(true);
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String gateNameStatus = mData.get(holder.position).name + "(自动)";
                        tvGateName.setText(gateNameStatus);
                        HomeActivity.this.setLines(tvGateName, sMaxLens, gateNameStatus);
                    }
                    break;
            }
            if (isChange) {
                //弹dialog 确认操作
                Dialog dialog = new Dialog(HomeActivity.this, R.style.DialogNoBg);
                dialog.show();
                Window window = dialog.getWindow();
                if (window == null) {
                    return;
                }
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = (int) getResources().getDimension(R.dimen.x340_for_classbadge);
                layoutParams.height = (int) getResources().getDimension(R.dimen.x507_for_classbadge);
                window.setAttributes(layoutParams);
                window.setGravity(Gravity.CENTER);
                View inflate = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_change_status, null, false);
                window.setContentView(inflate);
                LinearLayout llOk = inflate.findViewById(R.id.ll_ok);
                LinearLayout llCancel = inflate.findViewById(R.id.ll_cancel);
                RelativeLayout llClose = inflate.findViewById(R.id.rl_close);
                TextView tvContent = inflate.findViewById(R.id.tv_content);
                tvContent.setText("确定切换闸机状态吗？");
                llOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Position to direction, the reverse of direct2Status minus one: 0 bypass,
                        // 1 entry, 2 duplex, 3 exit, 4 close, 5 timebased.
                        String direct = "";
                        switch (progress) {
                            case 0:
                                direct = "bypass";
                                break;
                            case 1:
                                direct = "entry";
                                break;
                            case 2:
                                direct = "duplex";
                                break;
                            case 3:
                                direct = "exit";
                                break;
                            case 4:
                                direct = "close";
                                break;
                            case 5:
                                direct = "timebased";
                                break;
                        }
                        Log.e("HomeActivity", "tunnel_id:" + mData.get(holder.position).tunnel_id + ",direct:" + direct);
                        String finalDirect = direct;
                        // The row is taken when OK is tapped, so the logs and the map keep to it
                        // even if the holder is rebound to another row before the reply.
                        int position = holder.position;
                        AppService.getInstance().changeTunnelDirect(mData.get(position).tunnel_id, direct)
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
                                        Log.e("HomeActivity", "response:" + lslResponse.toString());
                                        SyslogUtil.logI("设置闸机状态成功！闸机ID：" + mData.get(position).tunnel_id + ",dir:" + finalDirect);
                                        Log.e("HomeActivity", "onNext: 设置闸机状态成功！闸机ID：" + mData.get(position).tunnel_id + ",dir:" + finalDirect);
                                        // Only a confirmed change moves the stored position.
                                        map.put(position, progress);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        SyslogUtil.logE("设置闸机状态失败！" + e.getMessage());
                                        Log.e("HomeActivity", "onNext: 设置闸机状态失败！" + e.getMessage());
                                        ToastUtil.show("设置闸机状态失败！" + e.getMessage());
                                        sbBubbleSeekbar.setProgress(map.get(holder.position));
                                        setStatusNew(map.get(holder.position), sbBubbleSeekbar, mTvStatus0, mTvStatus1, mTvStatus2, mTvStatus3, mTvStatus4, mTvStatus5, tvGateName, holder, false);
                                        dismissLoading();
                                    }

                                    @Override
                                    public void onComplete() {
                                        dismissLoading();
                                    }
                                });
                    }
                });
                llCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Cancel and close redraw from the confirmed value without a dialog, so
                        // the bar matches the last state the server accepted.
                        sbBubbleSeekbar.setProgress(map.get(holder.position));
                        setStatusNew(map.get(holder.position), sbBubbleSeekbar, mTvStatus0, mTvStatus1, mTvStatus2, mTvStatus3, mTvStatus4, mTvStatus5, tvGateName, holder, false);
                    }
                });
                llClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        sbBubbleSeekbar.setProgress(map.get(holder.position));
                        setStatusNew(map.get(holder.position), sbBubbleSeekbar, mTvStatus0, mTvStatus1, mTvStatus2, mTvStatus3, mTvStatus4, mTvStatus5, tvGateName, holder, false);
                    }
                });
            }
        }

    }



}
