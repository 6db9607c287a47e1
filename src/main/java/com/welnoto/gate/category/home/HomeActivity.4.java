package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.hdos.usbdevice.HdosUsbDeviceLib;
import com.telvetor.UsbBase;
import com.telvetor.UsbSam;
import com.telvetor.invsIdCard;
import com.telvetor.invswlt;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.category.splash.SplashActivity;
import com.welnoto.gate.model.CardModel;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.util.SharedPreferencesHelper;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.CustomPopWindow;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.Timer;
import java.util.TimerTask;

import skin.support.SkinCompatManager;
import skin.support.utils.SkinPreference;

/**
 * Home activity
 */
public class HomeActivity extends BaseTopActivity
        implements HomeContract.View, CameraView.ReloadCameraListListener, AlarmView.AlarmViewMoreListener, AttendView.AttendViewListener
        , MoreRecordAdapter.MoreRecordAdapterListener, CardSettingsView.CardSettingsListener, LeaveAdapter.LeaveDetailListener, SerialPortListener {


    Dialog cardAlarmDialog;
    @BindView(R.id.img_select_icon)
    ImageView mIcon;
    @BindView(R.id.btn_title)
    RelativeLayout mBtnTitle;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.view_camera)
    CameraView cameraView;
    @BindView(R.id.view_card_settings)
    CardSettingsView mCardSettingsView;
    @BindView(R.id.et_ic_content)
    EditText mIcContent;
    private Disposable countDownDisposable;
    private String cardNum;


    /**
     * Static, so the selected mode is shared by all instances and survives recreation of the
     * activity.
     */
    private static int mType;
    private boolean isVisitorCard = false; //是否访客刷卡

    Bitmap bitmap;
    private String model;
    boolean isWhite = false;
    boolean readOurCardNow = false;
    /**
     * Starts as "entry" and changes only when a status change is confirmed.
     */
    private String tunnelSwipeDire = "entry";
    int i = 0;
    /**
     * Runs on the Timer thread and only posts 0x1009, so the card read itself happens on the
     * handler's thread. The null check covers a tick that fires after stopInvsIdCard has cleared
     * the handler.
     */
    private class InvsIdCardTimerTask extends TimerTask
    {
        public void run() {
            if(mInvsHandler != null)
            {

                mInvsHandler.sendEmptyMessage(0x1009);
            }
        }
    }
    /**
     * Only 0x1009 is acted on; other messages are ignored.
     */
    private class InvsIdCardHandler extends Handler {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0x1009: {
                    handleInvsIdCard();


                }

            }
        }
    }

    /**
     * isWhite holds the pending choice and is reset from the stored skin name each time the dialog
     * opens. The skin changes only when llSkin is tapped; closing the dialog applies nothing.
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
        float dimen1 = getResources().getDimension(R.dimen.x1000_for_classbadge);
        float dimen2 = getResources().getDimension(R.dimen.x650_for_classbadge);
        layoutParams.width = (int) dimen1;
        layoutParams.height = (int) dimen2;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);


        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_skin, null, false);
        window.setContentView(inflate);

        ImageView close = (ImageView) inflate.findViewById(R.id.img_close);
        RadioButton btnNight = (RadioButton) inflate.findViewById(R.id.btn_night);
        TextView tvCurrentTipsNight = (TextView) inflate.findViewById(R.id.tv_current_tips_night);
        RadioButton btnWhite = (RadioButton) inflate.findViewById(R.id.btn_white);
        TextView tvCurrentTipsWhite = (TextView) inflate.findViewById(R.id.tv_current_tips_white);
        LinearLayout llNight = (LinearLayout) inflate.findViewById(R.id.ll_night);
        LinearLayout llWhite = (LinearLayout) inflate.findViewById(R.id.ll_white);
        LinearLayout llSkin = (LinearLayout) inflate.findViewById(R.id.ll_skin);
        //维护当前的皮肤
        String skinName = SkinPreference.getInstance().getSkinName();
        // Any stored name other than "white", including the default, is treated as the night skin.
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


                if(isWhite)
                {
                    // The name "white" must match the check above, because it is read back from
                    // SkinPreference the next time the dialog opens.
                    SkinCompatManager.getInstance().loadSkin("white", null, 1);
                }
                else
                {
                    SkinCompatManager.getInstance().restoreDefaultTheme();
                }
                // The title bar is updated with the same flag as the skin.
                mTitleView.updateTitle(isWhite);
                dialog.dismiss();
            }
        });
    }




    /**
     * The popup offers the mode that is not active. Tapping it switches mType between 0 and 1; any
     * other value is left unchanged.
     */
    private void handleSelect() {


        final View inflate = LayoutInflater.from(this).inflate(R.layout.layout_pop, null, false);
        final CustomPopWindow popWindow = new CustomPopWindow
                .PopupWindowBuilder(this)
                .setView(inflate)
                .size(mBtnTitle.getWidth(), mBtnTitle.getHeight())
                .create()
                .showAsDropDown(mBtnTitle, 0, 0);
        TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_title);
        RelativeLayout rlContent = (RelativeLayout) inflate.findViewById(R.id.rl_content);
        //更新当前的状态
        if (mType == 0) {
            tvTitle.setText("进出刷卡通道设置");
        } else if (mType == 1) {
            tvTitle.setText("摄像头");
        }
        rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mType == 0) {
                    mType = 1;
                } else if (mType == 1) {
                    mType = 0;
                }
                selectCameraOrCardSettings();
                popWindow.dissmiss();
            }
        });
    }

    /**
     * mType 0 shows the camera and 1 shows card settings. Video and the clock are paused while the
     * camera is hidden. Clearing isVisitorCard keeps later reads from being handled as visitor
     * swipes.
     */
    private void selectCameraOrCardSettings() {
        isVisitorCard = false;
        if (mType == 0) {
            mIcon.setImageResource(R.mipmap.icon_camera_title);
            mTitle.setText("摄像头");

            cameraView.setVisibility(View.VISIBLE);
            mCardSettingsView.setVisibility(View.GONE);
            cameraView.resumeVideo(); //开启视频
            cameraView.resumeDate(); //开启时间
        } else if (mType == 1) {
            mIcon.setImageResource(R.mipmap.icon_card);
            mTitle.setText("进出刷卡通道设置");
            cameraView.setVisibility(View.GONE);
            mCardSettingsView.setVisibility(View.VISIBLE);


            cameraView.pauseVideo(); //关闭视频
            cameraView.pauseDate(); //关闭时间
            startCard(false,null,mIcContent);
        }


    }

    private void home2Splash() {
        // The flag is written before the splash activity starts. This activity is not finished
        // here.
        SharedPreferencesHelper.getInstance().put("config_first_code", 1);
        startActivity(new Intent(this, SplashActivity.class));
    }

    /**
     * A visitor swipe prompts for an ID card; otherwise it prompts for a student card. The input
     * field is shown only for student cards.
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
        float dimen1 = getResources().getDimension(R.dimen.x320_for_classbadge);
        float dimen2 = getResources().getDimension(R.dimen.x510_for_classbadge);
        layoutParams.width = (int) dimen1;
        layoutParams.height = (int) dimen2;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);


        View inflate = LayoutInflater.from(this).inflate(R.layout.card_alarm_dialog_home, null, false);
        EditText et_ic_content=inflate.findViewById(R.id.et_ic_content);
        window.setContentView(inflate);
        TextView desc = (TextView) inflate.findViewById(R.id.tv_desc);
        if (isVisitorManage) {
            desc.setText("请刷身份证！");
        } else {
            desc.setText("请刷学生卡！");
            et_ic_content.setVisibility(View.VISIBLE);
            // TYPE_NULL puts the input method in its plain key-event mode for this field.
            et_ic_content.setInputType(InputType.TYPE_NULL);
        }
        // Called after the layout is set, so desc and the field already exist.
        startCard(isVisitorManage,desc,et_ic_content);

        View btnClose = inflate.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops ID card polling and clears the visitor flag. A countdown still running is
                // disposed, and one already disposed is left alone.
                stopInvsIdCard();
                cardAlarmDialog.dismiss();
              isVisitorCard = false;
                if (countDownDisposable != null) {
                    //当前为访客刷卡，刷卡对话框又被关闭后，注销定时器
                    if (!countDownDisposable.isDisposed()) {
                        countDownDisposable.dispose();
                    }
                }


            }
        });

    }

    /**
     * Nulls the handler before cancelling the timer, so a task already running finds no handler
     * and posts nothing. Timer.cancel does not stop a task that is already running. Acts only when
     * both the handler and the timer exist.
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
     * The first read runs 100 ms after scheduling, then every 3000 ms. If a timer already exists,
     * another task is added to it and the current one stays. The Handler binds to the calling
     * thread's Looper, so this must run on a thread that has one, such as the main thread.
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
    private InvsIdCardHandler mInvsHandler;
    private Timer mInvsTimer;

    /**
     * OK applies the change only while card settings is visible, and the direction changes only
     * after handleOk. If the view is hidden, OK just closes the dialog. Cancel and close both call
     * handleCancle.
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
        float dimen1 = getResources().getDimension(R.dimen.x340_for_classbadge);
        float dimen2 = getResources().getDimension(R.dimen.x507_for_classbadge);
        layoutParams.width = (int) dimen1;
        layoutParams.height = (int) dimen2;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);


        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_change_status, null, false);
        window.setContentView(inflate);
        LinearLayout llOk = (LinearLayout) inflate.findViewById(R.id.ll_ok);
        LinearLayout llCancle = (LinearLayout) inflate.findViewById(R.id.ll_cancel);
        RelativeLayout rlClose = (RelativeLayout) inflate.findViewById(R.id.rl_close);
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
     * Creates a new UsbSam on every tick. Only a result of 0 with a non-empty name and ID number
     * counts as a read; anything else leaves the timer polling.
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

                // If decoding throws, bitmap keeps its earlier value and the visitor flow still
                // goes on.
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
                // Polling stops only after a successful read. Failed reads keep the timer running
                // until the dialog's close button stops it.
                stopInvsIdCard();
            }
        }
        else
        {
            Log.e("HomeActivity", "因纳伟盛 读取失败");
            SyslogUtil.logI("Invs，读取失败");
        }








    }
    String visitorName;
    String visitorIdNum;

    private HdosUsbDeviceLib usbDeviceLib;

    /**
     * Only -1 is treated as failure; any other return value counts as opened.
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
     * Runs set type A, request, then anticollision, in that order. Any non-zero result goes to
     * readOurCardFail and skips the later steps. cardNum is cleared first, so a failed read leaves
     * it empty. readOurCardNow is cleared only on success.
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
                    // Converts the 8-byte serial with the default charset. Pairs are appended from
                    // the end, so "12345678" becomes "78563412". An odd length appends nothing, so
                    // an empty string is padded.
                    String substring3 = new String(snr);
                    int length2 = substring3.length();
                    // reverse the byte order: append two-character groups from the end
                    if (length2 % 2 == 0) {
                        while (length2 >= 2) {
                            length2 -= 2;
                            stringBuilder.append(substring3.substring(length2, length2 + 2));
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

                    } else if (mType == 1) {
                        getUserUidAsync(cardNum);

                    }
                }else{
                    readOurCardFail();
                }
            }

        }


    }
    /**
     * The loading indicator shows when the request is subscribed. The subscription is registered
     * through addDisposable.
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
                        // A uid of 0 means no user is bound to the card. In that case reading
                        // restarts in non-visitor mode on the main input field.
                        if(cardModel.uid!=0)
                        {
                            SyslogUtil.logI("通过卡号获取学生UID成功，卡号：" + cardModel.cardNum + ",uid:" + cardModel.uid);
                            // isVisitorCard and mType are read when the reply arrives, not when
                            // the card was swiped.
                            if (isVisitorCard) {

                                showMoreDialog(cardModel.uid);

                            } else if (mType == 1) {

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

                    // On error, loading is dismissed but card reading is not restarted.
                    @Override
                    public void onError(Throwable e) {
                        SyslogUtil.logE("通过卡号获取学生UID失败：" + e.getMessage());
                        Log.e("HomeActivity", "onError:通过卡号获取学生UID失败：" + e.getMessage());
                        ToastUtil.show("通过卡号获取学生UID失败：" + e.getMessage());
                        dismissLoading();

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }



}
