package com.welnoto.gate.category.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.hdos.usbdevice.HdosUsbDeviceLib;
import com.hikvision.dmb.util.InfoUtilApi;
import com.hikvision.smarteyes.certface.Record;
import com.hikvision.smarteyes.smartdev.SmartDevMgr;
import com.hikvision.smarteyes.smartdev.android.SoloFrMgr;
import com.hikvision.smarteyes.smartdev.data.DevInfo;
import com.hikvision.smarteyes.smartdev.data.DevSmartDataEvent;
import com.hikvision.smarteyes.smartdev.data.SmartDevReady;
import com.cymevex.publiciddevice.publicSecurityIDCardLib;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.gate.GlideApp;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.base.IPresentation;
import com.welnoto.gate.reciever.NetworkConnectChangedReceiver;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.util.ACache;
import com.welnoto.gate.util.SharedPreferencesHelper;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;
import io.reactivex.functions.Consumer;

import net.ischool.isus.ISUS;
import net.ischool.isus.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gate home screen. The card reader type from preferences picks how cards are read;
 * initCardReader, startCard and releaseCardReader each switch on the same type codes (1, 2, 3,
 * 4/7, 9), so add or change a type in all three together.
 */
public class HomeActivity extends BaseTopActivity implements HomeContract.View,
        CameraView.ReloadCameraListListener, AlarmView.AlarmViewMoreListener,
        AttendView.AttendViewListener, MoreRecordAdapter.MoreRecordAdapterListener,
        CardSettingsView.CardSettingsListener, LeaveAdapter.LeaveDetailListener, SerialPortListener {

    // 副屏展示
    private IPresentation presentation;
    // 网络连接广播
    NetworkConnectChangedReceiver mReceiver = new NetworkConnectChangedReceiver();
    Bitmap bitmap;
    Dialog cardAlarmDialog;
    GateAdapter mGateAdapter;
    @BindView(R.id.et_ic_content)
    EditText mIcContent;
    MediaPlayer mPlayer;
    private String model;
    private String pkName;
    private boolean isVisitorCard = false;
    boolean readIdCardNow = false;
    boolean readOurCardNow = false;
    int i = 0;

    /**
     * The receiver is registered here and unregistered in onPause. Keep the pair balanced, since
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("HomeActivity", "onResume");
        SharedPreferencesHelper.getInstance().put("config_first_code", 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mReceiver, filter);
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
        cameraView.resumeVideo();
        startPresentation();
    }

    /**
     * Undoes what onResume set up: the network receiver, camera video and secondary-screen
     * presentation.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("HomeActivity", "onPause");
        unregisterReceiver(mReceiver);
        cameraView.pauseVideo();
        if (presentation != null) presentation.dissmissPresentation();
    }

    @BindView(R.id.btn_locked)
    LinearLayout mLockLayout;

    /**
     * The presenter and ACache are created before anything that may call back into the view.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mACache = ACache.get(this);
        mPresenter = new HomePresenter(this);
        Intent intent = getIntent();
        if (intent != null) {
            model = intent.getStringExtra("assist");
        }
        // 启动统一推送框架ISUS
        ISUS.Companion.getInstance().startService();
        SyslogUtil.logI("进入到应用主页面，启动统一推送框架ISUS！");
        Log.e("HomeActivity", "进入到应用主页面，启动统一推送框架ISUS！");
        registerReceiver(mISUSReceiver, new IntentFilter("net.ischool.isus.command"));

        mGateAdapter = new GateAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mGateAdapter);

        mPlayer = MediaPlayer.create(this, R.raw.alarm3);

        // 读卡器初始化
        initCardReader();

        if (PreferenceManager.Companion.getInstance().getLockScreen()== 0) {
            mLockLayout.setVisibility(View.GONE);
        }
        mPresenter.getGuardVisitorPermit();
        // 获取通道列表
        mPresenter.consoleGetTunnels();

        if (!TextUtils.isEmpty(PreferenceManager.Companion.getInstance().getSchoolName())) {
            mSchoolName.setText(PreferenceManager.Companion.getInstance().getSchoolName());
        }
        if (!TextUtils.isEmpty(PreferenceManager.Companion.getInstance().getSchoolLogo())) {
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
                    // Runs with the combined grant result, but the timer starts whether or not
                    // every permission was granted.
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        startBaiduMSCTimer();
                    }
                });
        // mType is only ever set to 1 here, never cleared, and it is static. A value set by one
        // instance carries over to the next.
        if (PreferenceManager.Companion.getInstance().getTunnelId() != 0) { mType = 1; }
        selectCameraOrCardSettings();
        switchNormal = (boolean) SharedPreferencesHelper.getInstance().getSharedPreference("config_switch_normal", true);
        switchException = (boolean) SharedPreferencesHelper.getInstance().getSharedPreference("config_switch_exception", true);

        pkName = getPackageName();
    }

    /**
     * Left-pads str with '0' up to strLength, e.g. ("3039", 8) gives "00003039". A string already
     * that long or longer is returned unchanged.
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
     * Opens the configured reader once at startup. Types 2 and 9 only create or start the device
     * objects; actual reads begin in startCard.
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
     * Registers this activity with EventBus so onEvent gets the device's data. EventBus throws if
     * the same subscriber registers twice, so this must run only once per instance.
     */
    private void openHikVisionIdCard() {
        EventBus.getDefault().register(this);

        SmartDevMgr mSmartDevMgr = SmartDevMgr.getInstances(this);
        int ret;
        // The device is initialised only when it has no init info yet; otherwise only
        // smartDevStart is called.
        if (mSmartDevMgr.getInitDevInfo() == null) {
            ret = mSmartDevMgr.initSmartDev(new DevInfo());
            String r = "HikVision smart device init result: " + ret + "; device type: " + mSmartDevMgr.getInitDevInfo().getDevType();
            Log.i("HomeActivity", r);
            SyslogUtil.logI(r);
        }
        ret = mSmartDevMgr.smartDevStart(new SmartDevReady() {
            @Override
            public void onReady(int result) {
                String result1 = "HikVision smart device start onReady status: " + result;
                Log.i("HomeActivity", result1);
                SyslogUtil.logI(result1);
            }
        }, 2);
        String result = "HikVision smart device start result: " + ret;
        Log.i("HomeActivity", result);
        SyslogUtil.logI(result);
    }

    /**
     * Starts one read on the configured reader. On any open failure it shows a toast, logs, and
     * writes a retry message into cardTVCover when one is given.
     */
    private void startCard(boolean fromFaceReader, TextView cardTVCover, EditText mIcContent) {
        int type = PreferenceManager.Companion.getInstance().getCReaderType();
        switch (type) {
            case 2:
                if (fromFaceReader) {
                    // The ID card read starts only when the device exists and its SAM status is
                    // 0x90.
                    if (iDCardDevice != null && iDCardDevice.getSAMStatus() == 0x90) {
                        SyslogUtil.logI("开始读取身份证！");
                        Log.e("HomeActivity", "showCardAlarmDialog: 开始读取身份证!");
                        // The flag keeps a second read from starting while one is in progress; the
                        // same holds for readOurCardNow below.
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
                // No read is started for serial readers here; this branch only reports a port that
                // failed to initialise.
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
                    if (fromFaceReader) {
                        int result = SmartDevMgr.getInstances(this).startFaceCertCompare(); // 启动比对
                        // 0 success other failed.
                        Log.e("HomeActivity", "HikVision smart device start face cert compare result: " + result);
                        SyslogUtil.logI("HikVision smart device start face cert compare result: " + result);
                        // A non-zero compare result is turned into an exception so it shares the
                        // catch block's failure handling.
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
     * Collects the digits typed by the keyboard-style IC reader between terminator keys. It is
     * shared across calls because the key listener outlives a single read.
     */
    private StringBuilder cardBuilder = new StringBuilder();

    /**
     * The IC reader types the card number as decimal key presses into this EditText, followed by a
     * non-digit key such as Enter.
     */
    private void handleSimulationICReader(final EditText mIcContent) {
        if (mIcContent.getVisibility() == View.GONE)
            mIcContent.setVisibility(View.VISIBLE);
        mIcContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up events count, so each physical key press adds one digit.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                        cardBuilder.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
                    } else {
                        String cb = cardBuilder.toString();
                        // A terminator with no digits before it is ignored.
                        if (cb.isEmpty()) return false;

                        // The buffer is cleared before parsing, so a bad number does not leak into
                        // the next swipe.
                        cardBuilder.delete(0, cb.length());
                        SyslogUtil.logI("尝试开始读IC卡！");
                        Log.e("HomeActivity", "尝试开始读IC卡！");
                        // The decimal number becomes upper-case hex padded to 8 digits with a
                        // "D5D6" prefix, e.g. "12345" -> "3039" -> "D5D600003039". More than 19
                        // digits overflows Long and throws NumberFormatException.
                        String hexStr = Long.toHexString(Long.valueOf(cb));
                        cardNum = "D5D6" + addZeroForNum(hexStr.toUpperCase(), 8);
                        SyslogUtil.logI("读IC卡成功！卡号为：" + cardNum);
                        Log.e("HomeActivity", "读IC卡成功！卡号为：" + cardNum);
                        ToastUtil.show(cardNum);
                        if (cardAlarmDialog != null && cardAlarmDialog.isShowing()) cardAlarmDialog.dismiss();
                        // The card number is looked up only for visitor cards or when mType is 1;
                        // otherwise it is just shown and logged.
                        if (isVisitorCard || mType == 1) {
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
                // Returning false lets the EditText handle the key as usual as well.
                return false;
            }
        });
        // 初始化时使cardNum处于无数据状态
        cardNum = "";
        // 禁止弹出输入法
        mIcContent.setInputType(InputType.TYPE_NULL);
        mIcContent.setText("");
        mIcContent.setFocusable(true);
        mIcContent.setFocusableInTouchMode(true);
        mIcContent.requestFocus();
    }

    /**
     * Releases what initCardReader or startCard opened for the configured type. Type 3 has nothing
     * to release here.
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
                SmartDevMgr.getInstances(this).stopFaceTask();
                SmartDevMgr.getInstances(this).destroy();
                break;
            case 1:
                // Removing the listener stops key presses from building card numbers.
                mIcContent.setOnKeyListener(null);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread, so dismissing the dialog and checkInOut may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DevSmartDataEvent event) {
        Log.i("HomeActivity", "HikVision start device receive DevSmartDataEvent, data type: " + event.getDataType());
        // Only data type 4 is handled here, and only the first record is read.
        if (event.getDataType() == 4) {
            Record[] records = SoloFrMgr.getInstance(this).getIDCardInfo();
            if (records.length > 0) {
                bitmap = records[0].getCardBitmap();
                visitorName = records[0].getName();
                visitorIdNum = records[0].getCardNo();
                Log.d("HomeActivity", "name:" + visitorName + ",id:" + visitorIdNum);
                if (cardAlarmDialog != null && cardAlarmDialog.isShowing()) cardAlarmDialog.dismiss();
                checkInOut();
                // The face task is stopped after one card, so the next read needs startCard again.
                SmartDevMgr.getInstances(this).stopFaceTask();
            }
        }
    }

    /**
     * Static, so the value outlives this activity instance.
     */
    private static int mType;

    private HomePresenter mPresenter;
    @BindView(R.id.tv_schoolname)
    TextView mSchoolName;
    @BindView(R.id.iv_schoolicon)
    ImageView mSchoolIcon;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.view_camera)
    CameraView cameraView;
    String visitorName;
    String visitorIdNum;
    private String cardNum;
    ACache mACache;
    private AlarmView.AlarmViewMoreListener mAlarmViewMoreListener;

    // 身份证读卡器
    private publicSecurityIDCardLib iDCardDevice;

    //自己IC卡
    private HdosUsbDeviceLib usbDeviceLib;

    private boolean isSerialInit = false;

    private boolean switchNormal;
    private boolean switchException;
}
