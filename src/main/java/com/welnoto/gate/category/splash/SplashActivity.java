/*
 * Routes the gate device from launch to a home screen. Devices that are not yet initialized go
 * through InitActivity first, and when configured the device needs a security card login before it
 * leaves the splash. onResume schedules check2Activity after a delay, which either starts
 * InitActivity (its result returns through onActivityResult) or calls saveDeviceInfo; that copies
 * server settings into HostHelper and then opens the card dialog or calls loginSuccess. Card
 * numbers come from the reader path chosen by the configured reader type (USB polling, key events
 * in an input box, the serial callBack or a remote swing-card callback), and each path builds
 * cardNum with a "D5D6" prefix before calling checkSecurityPermit. A security answer leads to
 * loginSuccess, which opens a home activity and finishes; a negative answer or an error starts
 * reading again.
 */
package com.welnoto.gate.category.splash;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hdos.usbdevice.HdosUsbDeviceLib;
import com.hikvision.dmb.SwingCardCallback;
import com.hikvision.dmb.util.InfoUtilApi;
import com.welnoto.gate.App;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseActivity;
import com.welnoto.gate.category.home.HomeActivity;
import com.welnoto.gate.category.home.PadHomeActivity;
import com.welnoto.gate.category.home.PadHomeLegacyActivity;
import com.welnoto.gate.model.SecurityCardModel;
import com.welnoto.gate.model.UserModel;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.serialport.SerialPortUtil;
import com.welnoto.gate.util.HostHelper;
import com.welnoto.gate.util.SharedPreferencesHelper;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import net.ischool.isus.activity.InitActivity;
import net.ischool.isus.preference.PreferenceManager;

public class SplashActivity extends BaseActivity implements SerialPortListener {
    private static final String TAG = "SplashActivity";
    /**
     * Preference key read in saveDeviceInfo with a default of 0; a non-zero stored value is one of
     * the two conditions for showing the card dialog.
     */
    public static final String CONFIG_FIRST_CODE = "config_first_code";
    /**
     * Card number sent by checkSecurityPermit; every reader path and the manual button write it
     * just before that call, so it always holds the latest read.
     */
    private String cardNum;
    private HdosUsbDeviceLib usbDeviceLib;
    /**
     * Security card dialog; once assigned, it also stops check2Activity from routing again on
     * later resumes.
     */
    Dialog dialog;
    /**
     * Digits collected from key-up events in handleSimulationICReader until a non-digit key
     * release ends the number.
     */
    private StringBuilder cardBuilder = new StringBuilder();
    TextView tvDesc;
    /**
     * Set by initSerialPort and cleared by closeSerialPort; startCard checks it for reader types 4
     * and 7 to report a failed open.
     */
    private boolean isSerialInit = false;
    /**
     * Created with the activity on the UI thread, so posted runnables run there; onDestroy removes
     * all of them.
     */
    private Handler handler = new Handler();

    /**
     * Callback used for reader type 9. Stub callbacks arrive on a binder thread, so the work moves
     * to the UI thread. The text after the first ":" is parsed as decimal and turned into
     * upper-case hex, e.g. "x:305419896" gives "12345678" and cardNum "D5D612345678".
     */
    private SwingCardCallback hkCardReader = new SwingCardCallback.Stub() {
        @Override
        public void getInfo(final String info) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (info != null) {
                        String[] sourceStrArray = info.split(":");
                        if (sourceStrArray.length > 1) {
                            try {
                                String s = Long.toHexString(Long.parseLong(sourceStrArray[1]));
                                cardNum = "D5D6" + addZeroForNum(s.toUpperCase(), 8);
                                SyslogUtil.logI("读IC卡成功！卡号为：" + cardNum);
                                Log.e(TAG, "读IC卡成功！卡号为：" + cardNum);
                                ToastUtil.show(cardNum);
                                checkSecurityPermit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Only the reader is set up here; routing waits for the delayed check posted in onResume.
        initCardReader();
    }

    private void check2Activity() {
        // Routing runs once: a later resume finds the dialog already shown or the splash closing.
        if (dialog != null || isFinishing()) {
            return;
        }
        // Uninitialized devices start InitActivity with request code 0, which onActivityResult
        // checks.
        if (!PreferenceManager.Companion.getInstance().getInitialized()) {
            SyslogUtil.logI("设备进入初始化页面！");
            Log.e(TAG, "设备进入初始化页面！");
            Intent intent = new Intent(this, InitActivity.class);
            startActivityForResult(intent, 0);
        } else {
            SyslogUtil.logI("设备之前已经被初始化，开始启动ISUS推送轮训服务！");
            Log.e(TAG, "设备之前已经被初始化，开始启动ISUS推送轮训服务！");
            saveDeviceInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "程序到了闪屏页面！");
        // The 1.5 s delay keeps the splash visible before routing. It is posted on every resume,
        // including the return from InitActivity, and check2Activity returns once routing is done.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                check2Activity();
            }
        }, 1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause！");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop！");
    }

    /**
     * Save device info.
     *
     * @desc 保存设备信息，然后根据配置显示保安刷卡登录对话框或直接跳转到首页
     */
    private void saveDeviceInfo() {
        SyslogUtil.logI("设备初始化成功！");
        Log.e(TAG, "saveDeviceInfo: sid：" + PreferenceManager.Companion.getInstance().getSchoolId());
        Log.e(TAG, "saveDeviceInfo: apiserver：" + PreferenceManager.Companion.getInstance().getServer());
        Log.e(TAG, "saveDeviceInfo: schoolName：" + PreferenceManager.Companion.getInstance().getSchoolName());
        // Server, protocol and school id are copied into HostHelper before any request is made
        // from this screen.
        HostHelper.setDomain(PreferenceManager.Companion.getInstance().getServer());
        HostHelper.setProtocal(PreferenceManager.Companion.getInstance().getProtocal());
        HostHelper.setSid(PreferenceManager.Companion.getInstance().getSchoolId());
        // The card dialog appears only when both this stored value and the lock-screen setting are
        // non-zero; any other combination goes straight to loginSuccess.
        int type = (int) SharedPreferencesHelper.getInstance().getSharedPreference(CONFIG_FIRST_CODE, 0);
        if (type != 0 && PreferenceManager.Companion.getInstance().getLockScreen() != 0) {
            // Lock-screen value 2 creates a fresh USB reader instance, replacing any instance made
            // in initCardReader.
            if (PreferenceManager.Companion.getInstance().getLockScreen() == 2) {
                usbDeviceLib = new HdosUsbDeviceLib(this);
                HostHelper.setSid(PreferenceManager.Companion.getInstance().getSchoolId());
            }
            showCardAlarmDialog();
        } else {
            loginSuccess();
        }
    }

    /**
     * Login.
     */
    private void login() {
        AppService.getInstance().login()
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                }).subscribe(new Observer<UserModel>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(UserModel userModel) {
                dismissLoading();
                SyslogUtil.logI("登录接口返回成功！");
                Log.e(TAG, "onNext: " + userModel.toString());
                AppService.getInstance().setCurrentUser(userModel);
                loginSuccess();
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                Log.e(TAG, "onError: " + e.getMessage());
                ToastUtil.show("登录失败：" + e.getMessage());
                SyslogUtil.logE("错误：调用登录接口/loginproc.do的时候失败，原因：" + e.getMessage());
                showCardAlarmDialog();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 循环读卡
     */
    private void readOurCard() {
        // Clearing cardNum first means a failed poll never leaves an older number behind.
        cardNum = "";
        // Eight-byte buffer filled by anticoll; it is turned into text with the platform default
        // charset below.
        byte[] serialNumber = new byte[8];
        // set cardtype
        int status = usbDeviceLib.PICC_Reader_SetTypeA();
        if (status != 0) {
            readOurCardFail();
            return;
        }

        // request card
        status = usbDeviceLib.PICC_Reader_Request();
        if (status != 0) {
            readOurCardFail();
            return;
        }

        // anticollision loop
        status = usbDeviceLib.PICC_Reader_anticoll(serialNumber);
        if (status == 0) {
            usbDeviceLib.demoBeepOn();
            StringBuilder serialNumberStr = new StringBuilder();
            // The anticollision buffer is turned into a string and its two-character pairs are
            // reversed, so "A1B2C3D4" becomes "D4C3B2A1". An odd length skips the loop, which
            // leaves the number empty, so "D5D600000000" is still sent to checkSecurityPermit.
            String oriStr = new String(serialNumber);
            int len = oriStr.length();
            if (len % 2 == 0) {
                while (len >= 2) {
                    serialNumberStr.append(oriStr.substring(len - 2, len));
                    len -= 2;
                }
            }
            SyslogUtil.logI("读卡成功！卡号为：" + serialNumberStr.toString());
            Log.e(TAG, "读卡成功！卡号为：" + serialNumberStr.toString());
            // The reversed string is left-padded to eight characters; a longer string is kept
            // whole.
            cardNum = "D5D6" + addZeroForNum(serialNumberStr.toString(), 8);
            checkSecurityPermit();
        } else {
            readOurCardFail();
            Log.e(TAG, "读卡失败！");
        }
    }

    /**
     * Check security permit.
     *
     * @desc 保安刷卡登录接口
     */
    private void checkSecurityPermit() {
        // Sends cardNum to the security check and shows loading at subscription. A security result
        // calls loginSuccess, which finishes the activity, and then dismisses the dialog. A
        // non-security result or an error calls startCard with nulls to read again.
        SyslogUtil.logI("开始进行保安刷卡登录网络请求！");
        AppService.getInstance().checkSecurityCard(cardNum)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                }).subscribe(new Observer<SecurityCardModel>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(SecurityCardModel securityCardModel) {
                if (securityCardModel.security) {
                    SyslogUtil.logI("登录闸机控制器成功，检测到卡号是：" + securityCardModel.cardnum);
                    dismissLoading();
                    loginSuccess();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    dismissLoading();
                    SyslogUtil.logE("刷卡登录失败，判断不是保安，卡号：" + securityCardModel.cardnum);
                    ToastUtil.show("请安保人员刷自己的卡片登录！");
                    Log.e(TAG, "刷卡登录失败，判断不是保安，卡号：" + securityCardModel.cardnum);
                    SyslogUtil.logI("尝试开始读卡！");
                    Log.e(TAG, "尝试开始读卡！");
                    // With null arguments no text view is updated, and for type 1
                    // handleSimulationICReader does nothing, so the key listener attached earlier
                    // keeps collecting. For type 2, openDevice is called again and polling
                    // restarts.
                    startCard(null, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                SyslogUtil.logE("刷卡登录失败，请重试：" + e.getMessage());
                ToastUtil.show("刷卡登录失败，请重试：" + e.getMessage());
                Log.e(TAG, "刷卡登录失败，请重试：" + e.getMessage());
                SyslogUtil.logI("尝试开始读卡！");
                Log.e(TAG, "尝试开始读卡！");
                startCard(null, null);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Polls again after 1 s. Each failure schedules another attempt, so the loop ends only when a
     * card is read or the splash is destroyed.
     */
    private void readOurCardFail() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readOurCard();
            }
        }, 1000);
    }

    /**
     * Builds a dialog that cannot be cancelled and sizes it from dimension resources. The field is
     * assigned before the finishing check, so even a dialog that is never shown stops
     * check2Activity from routing.
     */
    private void showCardAlarmDialog() {
        SyslogUtil.logI("显示保安刷卡登录对话框！");
        dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        } else {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) getResources().getDimension(R.dimen.x640_for_classbadge);
        attributes.height = (int) getResources().getDimension(R.dimen.x860_for_classbadge);
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.card_alarm_dialog, null, false);
        final LinearLayout layoutCard = view.findViewById(R.id.ll_card);
        final LinearLayout layoutEdit = view.findViewById(R.id.ll_edit);
        final EditText card = view.findViewById(R.id.et_card);
        Button button = view.findViewById(R.id.login);
        final EditText contentEt = view.findViewById(R.id.et_ic_content);
        contentEt.setInputType(InputType.TYPE_NULL);
        // The content is set on the window after show() and the size attributes.
        window.setContentView(view);
        tvDesc = view.findViewById(R.id.tv_desc);
        // Manual entry sends the trimmed text as typed, without the "D5D6" prefix or the padding
        // that the reader paths add.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(card.getText().toString().trim())) {
                    cardNum = card.getText().toString().trim();
                    checkSecurityPermit();
                } else {
                    ToastUtil.show("卡号不能为空");
                }
            }
        });
        // Lock-screen value 1 shows only manual entry and starts no reader. Other values keep the
        // reader view and start reading with tvDesc and contentEt, so failures appear inside the
        // dialog.
        if (PreferenceManager.Companion.getInstance().getLockScreen() == 1) {
            layoutCard.setVisibility(View.GONE);
            layoutEdit.setVisibility(View.VISIBLE);
        } else {
            // 长按后门图标切换为手动输入卡号
            view.findViewById(R.id.img_back_door).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    layoutCard.setVisibility(View.GONE);
                    layoutEdit.setVisibility(View.VISIBLE);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            startCard(tvDesc, contentEt);
        }
    }

    /**
     * Left-pads with zeros up to strLength, e.g. ("1A2B", 8) gives "00001A2B". A string at or
     * above that length comes back unchanged, so a 10-character value keeps all 10.
     */
    private String addZeroForNum(String str, int strLength) {
        int strLen = str.length();
        StringBuilder sb = null;
        if (strLen < strLength) {
            sb = new StringBuilder();
            /* 补0*/
            for (int i = 0; i < strLength - strLen; i++) {
                sb.append("0");
            }
            str = sb.append(str).toString();
        }
        return str;
    }

    /**
     * 根据配置中读卡器类型初始化读卡器
     */
    private void initCardReader() {
        // Runs once from init. Types -1, 1 and 9 need no setup here, and any unlisted type only
        // shows the not-supported message.
        int readerType = PreferenceManager.Companion.getInstance().getCReaderType();

        switch (readerType) {
            case -1:
                break;

            case 4://串口读卡器
            case 7:
                initSerialPort();
                break;

            case 1://模拟读IC卡器
            case 9://海康刷卡
                break;

            case 2://华大读卡器
                usbDeviceLib = new HdosUsbDeviceLib(this);
                break;

            default://默认提示不支持此种发卡类型
                ToastUtil.show(getResources().getString(R.string.card_not_support, readerType));
                SyslogUtil.logE(getResources().getString(R.string.card_not_support, readerType));
                Log.e(TAG, getResources().getString(R.string.card_not_support, readerType));
                break;
        }
    }

    /**
     * 根据配置中读卡器类型开始读卡
     *
     * @param tv   用于显示读卡器错误提示的文本框，可为空
     * @param edit 模拟读IC卡器使用的输入框，可为空
     */
    private void startCard(TextView tv, EditText edit) {
        // Called from the dialog with its views and from the retry path in checkSecurityPermit
        // with nulls; every tv use is guarded for that reason.
        int readerType = PreferenceManager.Companion.getInstance().getCReaderType();
        switch (readerType) {
            case -1:
                break;

            case 4://串口读卡器
            case 7:
                // For serial types the card data arrives through callBack, so this branch only
                // reports a failed open.
                if (!isSerialInit) {
                    ToastUtil.show(getResources().getString(R.string.open_device_error));
                    SyslogUtil.logE(getResources().getString(R.string.open_device_error));
                    Log.e(TAG, getResources().getString(R.string.open_device_error));
                    if (tv != null) {
                        tv.setText("刷卡器连接失败，稍后重试！");
                    }
                }
                break;

            case 1://模拟读IC卡器
                handleSimulationICReader(edit);
                break;

            case 2://华大读卡器
                // Polling starts only when openDevice succeeds. usbDeviceLib stays null if neither
                // initCardReader nor saveDeviceInfo created it, and that case takes the error
                // branch.
                if (usbDeviceLib != null && usbDeviceLib.openDevice()) {
                    SyslogUtil.logI("开始读取学生卡！");
                    Log.e(TAG, "showCardAlarmDialog: 开始读取学生卡!");
                    readOurCard();//开始循环读卡
                } else {
                    ToastUtil.show(getResources().getString(R.string.open_device_error));
                    SyslogUtil.logE("打开刷卡器设备失败，可能是连接问题！会告知用户！");
                    Log.e(TAG, getResources().getString(R.string.open_device_error));
                    if (tv != null) {
                        tv.setText("刷卡器连接失败，稍后重试！");
                    }
                }
                break;

            case 9://海康刷卡
                try {
                    // Registering the callback can throw; the error text then goes to tv when one
                    // is given.
                    InfoUtilApi.swingCard(hkCardReader);
                } catch (Exception e) {
                    ToastUtil.show(getResources().getString(R.string.open_device_error));
                    SyslogUtil.logE(getResources().getString(R.string.open_device_error));
                    Log.e(TAG, getResources().getString(R.string.open_device_error));
                    if (tv != null) {
                        tv.setText("刷卡器连接失败，稍后重试！");
                    }
                }
                break;

            case 3://不支持IC刷卡的读卡器类型
                ToastUtil.show("该刷卡器类型不支持IC刷卡!");
                SyslogUtil.logE("该刷卡器类型不支持IC刷卡!");
                if (tv != null) {
                    tv.setText("该刷卡器类型不支持IC刷卡，请长按圆形图案输入卡号!");
                }
                break;
            default://默认提示不支持此种发卡类型
                ToastUtil.show(getResources().getString(R.string.card_not_support, readerType));
                SyslogUtil.logE(getResources().getString(R.string.card_not_support, readerType));
                Log.e(TAG, getResources().getString(R.string.card_not_support, readerType));
                if (tv != null) {
                    tv.setText(getResources().getString(R.string.card_not_support, readerType));
                }
                break;
        }
    }

    /**
     * 处理获取IC卡内容方式：输入框获取
     *
     * @param edit 接收模拟键盘输入的输入框
     */
    private void handleSimulationICReader(EditText edit) {
        if (edit != null) {
            if (edit.getVisibility() == View.GONE) {
                edit.setVisibility(View.VISIBLE);
            }
            edit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-up events count, so each key press adds exactly one digit.
                    if (event.getAction() == KeyEvent.ACTION_UP) {//松开事件
                        // Only KEYCODE_0 to KEYCODE_9 add a digit. Any other key
                        // released ends the number, for example the ENTER the reader sends after
                        // the digits.
                        if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode
                                <= KeyEvent.KEYCODE_9)) //0 - 9
                        {
                            cardBuilder.append((char) ('0' + (keyCode - KeyEvent.KEYCODE_0)));
                        } else {
                            String card = cardBuilder.toString();
                            if (card.isEmpty()) return false;
                            cardBuilder.delete(0, card.length());//清空
                            SyslogUtil.logI("尝试开始读IC卡！");
                            Log.e(TAG, "尝试开始读IC卡！");
                            // The collected digits are read as decimal and converted to upper-case
                            // hex, e.g. "305419896" becomes "12345678", giving cardNum
                            // "D5D612345678".
                            String s = Long.toHexString(Long.valueOf(card));
                            cardNum = "D5D6" + addZeroForNum(s.toUpperCase(), 8);
                            SyslogUtil.logI("读IC卡成功！卡号为：" + cardNum);
                            Log.e(TAG, "读IC卡成功！卡号为：" + cardNum);
                            ToastUtil.show(cardNum);
                            checkSecurityPermit();
                            // The box is cleared and focused again so that the next card's key
                            // events land in it.
                            edit.setText("");
                            edit.invalidate();
                            edit.setFocusable(true);
                            edit.setFocusableInTouchMode(true);
                            edit.requestFocus();
                        }
                    }
                    // Returning false leaves every key event unconsumed for the EditText.
                    return false;
                }
            });
            // The box gets focus so that hardware key events from the reader reach this listener.
            cardNum = "";
            edit.setInputType(InputType.TYPE_NULL);
            edit.setText("");
            edit.setFocusable(true);
            edit.setFocusableInTouchMode(true);
            edit.requestFocus();
        }
    }

    /**
     * 释放读卡器资源
     */
    private void releaseCardReader() {
        // Releases by the same reader type used in initCardReader; types with no setup have
        // nothing to release.
        int readerType = PreferenceManager.Companion.getInstance().getCReaderType();
        switch (readerType) {
            case 4://串口读卡器
            case 7:
                closeSerialPort();
                break;

            case 2://华大读卡器
                if (usbDeviceLib != null) {
                    usbDeviceLib.closeDevice();
                }
                break;

            case 9://海康刷卡
                InfoUtilApi.unregisterSwingCard(hkCardReader);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction; Android reports a leaked window for a dialog
        // still showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Removes pending routing and USB polling runnables so none run after destroy.
        handler.removeCallbacksAndMessages(null);
        releaseCardReader();
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    /**
     * Login success.
     *
     * @desc 登录成功，既可以登录接口成功，也可以保安登录成功
     */
    private void loginSuccess() {
        // Display models "1" to "4" map to cases 0 to 3. Any other value leaves modelIndex at -1, so
        // nothing starts and the splash stays open.
        int modelIndex = -1;

        switch (PreferenceManager.Companion.getInstance().getDisplayModel()) {
            case "1":
                modelIndex = 0;
                break;
            case "2":
                modelIndex = 1;
                break;
            case "3":
                modelIndex = 2;
                break;
            case "4":
                modelIndex = 3;
                break;
        }
        switch (modelIndex) {
            case 0:
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
                finish();
                break;
            case 1:
                startActivity(new Intent(SplashActivity.this, PadHomeLegacyActivity.class));
                overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
                finish();
                break;
            case 2:
                // Display model "3" opens the same HomeActivity as model "1", with the extra
                // "assist" set to "3".
                Intent intent=new Intent(SplashActivity.this, HomeActivity.class);
                intent.putExtra("assist","3");
                startActivity(intent);
                overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
                finish();
                break;
            case 3:
                startActivity(new Intent(SplashActivity.this, PadHomeActivity.class));
                overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the splash cannot be left. Other keys return false without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: resultCode:" + resultCode + ",requestCode:" + requestCode);
        // A cancelled or failed initialization finishes the splash. Success continues in
        // saveDeviceInfo, the same as for a device that was already initialized.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            saveDeviceInfo();
            Log.e(TAG, "初始化成功！");
        } else {
            SyslogUtil.logE("设备初始化失败，请稍后重试");
            Toast.makeText(App.getInstance(), "设备初始化失败，请稍后重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initSerialPort() {
        // A successful getInstance marks the serial reader as ready, and any exception marks it as
        // not ready.
        try {
            SerialPortUtil.getInstance(this);
            isSerialInit = true;
        } catch (Exception e) {
            isSerialInit = false;
        }
    }

    private void closeSerialPort() {
        // Removes this activity as a serial listener, so callBack receives no more data.
        SerialPortUtil.removeListener(this);
        isSerialInit = false;
    }


    @Override
    public void callBack(final String data) {
        // Serial data is handled on the UI thread and is only padded, not converted from decimal
        // to hex like the key and remote paths; null or empty data is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(data)) {
                    cardNum = "D5D6" + addZeroForNum(data, 8);
                    SyslogUtil.logI("读IC卡成功！卡号为：" + cardNum);
                    Log.e(TAG, "读IC卡成功！卡号为：" + cardNum);
                    ToastUtil.show(cardNum);
                    checkSecurityPermit();
                }
            }
        });
    }
}
