package com.welnoto.gate.category.home;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.base.PadBaseTopActivity;
import com.welnoto.gate.category.splash.SplashActivity;
import com.welnoto.gate.model.CardModel;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.LossCardModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.util.ACache;
import com.welnoto.gate.util.OfflineResource;
import com.welnoto.gate.util.PhotoUtil;
import com.welnoto.gate.util.SharedPreferencesHelper;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.padalarm.PadAlarmView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PadHomeLegacyActivity extends PadBaseTopActivity implements HomeContract.View, PadAlarmView.AlarmViewMoreListener, PadMoreRecordAdapter.PadMoreRecordAdapterListener {


    /**
     * These model file paths under TEMP_DIR are passed to the synthesizer only in MIX mode.
     */
    private static String TEXT_FILENAME = TEMP_DIR + "/bd_etts_text.dat";
    private static String MODEL_FILENAME = TEMP_DIR + "/bd_etts_speech_male.dat";

    @BindView(R.id.view_alarm) PadAlarmView alarmView;                  // 报警视图

    private PadAlarmView.AlarmViewMoreListener mAlarmViewMoreListener;

    // 声音预警

    SpeechSynthesizer mSpeechSynthesizer;                               // 语音合成客户端
    OfflineResource offlineResource;                                    // 离线资源文件
    private TtsMode ttsMode = TtsMode.ONLINE;                           // 设置初始化为在线或离线或离在线融合
    boolean isReady;                                                    // 语音预警是否可用

    // 数据源

    ACache mACache;                                                     // 缓存数据
    GateAdapter mGateAdapter;                                           // 闸机适配器
    private List<GateInfoModel.GateInfoItem> mGateInfoItems = new ArrayList<>();    // 设备适配器的数据
    private List<UserInfoModel> mQuickUserDatas = new ArrayList<>();    // 快速进入的数据
    private List<UserInfoModel> mAllUserData = new ArrayList<>();       // 全部的数据

    int i = 0;


    private void getOldData() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // This runs on a worker thread and reads entries stored under the HomeActivity
                // cache keys. The size key holds the count, and the entries are keyed by the
                // prefix plus an index from 0 to size - 1.
                String s = mACache.getAsString("com.welnoto.gate.category.home.HomeActivity_SIZE_KEY");
                Log.e("PadHomeLegacyActivity", "getOldData(): size:" + s);
                // A missing or empty size means nothing was cached, so the method returns before
                // touching the lists or the UI.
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

                    boolean is = true;

                    for (GateInfoModel.GateInfoItem gateInfoItem : mGateInfoItems) {        // 遍历闸机， 找到合适的，并加进列表，若没有找到，则加进快速进入
                        if (userInfoModel == null) {
                            return;
                        }
                        if (gateInfoItem.tunnel_id == userInfoModel.tunnel_id) {// 如果闸口相等,添加进列表
                            // Inserting at index 0 reverses the cached order, so the entry with
                            // the highest cache index ends up first. For example, cached entries
                            // 0, 1, 2 give the list order 2, 1, 0. The same applies to the
                            // quick-entry and all-user lists below.
                            gateInfoItem.mUserInfoModels.add(0, userInfoModel);
                            is = false;
                            break;
                        }
                    }
                    // A user whose tunnel_id matches no gate goes to the quick-entry list. Every
                    // user goes to the all-user list either way.
                    if (is) {
                        mQuickUserDatas.add(0, userInfoModel);
                    }
                    mAllUserData.add(0, userInfoModel);

                }

                // The gate lists are filled on the worker thread, but the adapter and alarm view
                // are only updated on the UI thread, after all entries have been read.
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

                // The offline resource, authorization check and model files are only used in MIX
                // mode. With the initial ONLINE mode, these branches are skipped.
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

                mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");            // 发音人
                mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");             // 设置合成的音量
                mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");              // 设置合成的语速
                mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");              // 设置合成的语调



                mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
                // Speech plays on the ring stream, so its loudness follows the device's ring
                // volume as well as PARAM_VOLUME.
                mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_RING);

                //===============初始化结束================

                // 加载发音人资源 和 合成数据
                int result = mSpeechSynthesizer.initTts(ttsMode);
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
                }

                Log.e("PadHomeLegacyActivity", "initBaiduMSC: 语音预警初始化成功！");
                SyslogUtil.logI("百度云语音插件初始化成功！");

                isReady = true;
            }
        }).start();

    }

    private void getInitGateHeadData() {                                // 获取头部数据

        for (GateInfoModel.GateInfoItem gateInfoItem : mGateInfoItems) {
            // Each gate gets a fresh empty user list before the adapter is bound, so later
            // additions never hit a null list.
            gateInfoItem.mUserInfoModels = new ArrayList<>();
        }
        mGateAdapter.setData(mGateInfoItems);
    }



    private List<LossCardModel> mLossCardModels = new ArrayList<>();

    private void getOldLossCardData() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // This reads the loss-card entries stored under the MainActivity cache keys,
                // indexed from 0 to size - 1. The loaded list is kept in mLossCardModels and is
                // not shown from here.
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
                    // Null entries are skipped and the loop continues with the next index. The
                    // remaining entries are prepended, so the highest index comes first.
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
        // The flag is stored before SplashActivity is started, so it is already set when that
        // activity runs.
        SharedPreferencesHelper.getInstance().put("config_first_code", 1);
        startActivity(new Intent(this, SplashActivity.class));
    }





    //==================添加查询用户的方法==================
    private void getUserUidAsync(String cardNumber) {

        Log.e("PadHomeLegacyActivity", "getUserUidAsync: cardNum:" + cardNumber);
        AppService.getInstance().getUidByCard(cardNumber)           // 获取用户信息
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading indicator is shown when the request is subscribed. It is
                        // dismissed in onNext or onError, whichever arrives.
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
                        // A uid of 0 means no user matched the card. The dialog is only shown for
                        // a non-zero uid.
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
        new RxPermissions(this).request("android.permission.CAMERA").subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {     //权限允许
                    SyslogUtil.logI("开始调用相机！");                      // 日志
                    // The returned Uri is kept in tempUri because onActivityResult reads the photo
                    // from it. The result is only handled for request code 1024 with a non-null
                    // tempUri.
                    tempUri = PhotoUtil.camera(PadHomeLegacyActivity.this);
                } else {            //权限拒绝
                    SyslogUtil.logN("沒有得到打开相机的权限，提示用户！");
                    ToastUtil.show("必须允许打开相机权限，否则该功能将无法使用！");
                }
            }
        });
    }


    ImageView ivAvatar;     // 尝试以类字段保存。
    ImageView visitorIvAvatar;
    TextView visitorTvAvatar;
    File mAttendanceFile;   // 考勤的文件
    File visitorFile;       // 访客的文件
    protected Uri tempUri;

    boolean isAttendance = false;
    // 卡号
    String cardNum;
    boolean isNewAttendance = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1024 && resultCode == RESULT_OK && null != tempUri) {
            SyslogUtil.logI("相机拍照回调！是否是考勤拍照：" + isAttendance);
            Log.e("PadHomeLegacyActivity", "onActivityResult: 相机拍照回调！是否是考勤拍照：" + isAttendance);
            String path = PhotoUtil.getImageUrlFromActivityResult(this, tempUri);
            // A null path means the image could not be resolved from tempUri. Only a log entry is
            // written, and no file field changes.
            if (null != path) {
                File file = new File(path);

                // Branch order matters. A pending new attendance photo is taken first and only
                // stores the file, without a preview. isNewAttendance is then cleared, so only one
                // photo is consumed this way.
                if (isNewAttendance && isAttendance) {
                    mAttendanceFile = null;
                    mAttendanceFile = file;
                    isNewAttendance = false;
                } else if (!(null == ivAvatar) && isAttendance) {
                    mAttendanceFile = file;
                    ivAvatar.setImageBitmap(PhotoUtil.getScaleBitmap(this, path));
                } else if (!(null == visitorIvAvatar) && !isAttendance) {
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

}
