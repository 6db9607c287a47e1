package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.gate.App;
import com.welnoto.gate.GlideApp;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.LossCardModel;
import com.welnoto.gate.model.TunnelModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseTopActivity implements
        HomeContract.View, CameraView.ReloadCameraListListener,
        AlarmView.AlarmViewMoreListener, AttendView.AttendViewListener, MoreRecordAdapter.MoreRecordAdapterListener,
        CardSettingsView.CardSettingsListener, LeaveAdapter.LeaveDetailListener,
        SerialPortListener {

    private HomePresenter mPresenter;

    @BindView(R.id.view_alarm)
    AlarmView alarmView;

    @BindView(R.id.view_attend)
    AttendView attendView;

    @BindView(R.id.ll_right_content)
    LinearLayout mRightContent;

    @BindView(R.id.rl_content)
    RelativeLayout mLayoutContent;

    @BindView(R.id.view_card_settings)
    CardSettingsView mCardSettingsView;


    private boolean switchNormal = false;
    private boolean switchException = false;
    boolean isReady;

    Timer mTimer;

    Dialog lossCardDialog;

    private boolean isIndependent = false;
    private boolean isQuick = false;

    private List<GateInfoModel.GateInfoItem> mGateInfoItems = new ArrayList<>();

    List<UserInfoModel> voiceInfos = new ArrayList<>();
    List<LossCardModel> voiceLossCards = new ArrayList<>();
    MediaPlayer mPlayer;
    boolean voiceIsPlaying = false;
    boolean isAttendance = false;
    boolean isNewAttendance = false;
    boolean isVisitor = false;
    int i = 0;
    SpeechSynthesizer mSpeechSynthesizer;

    private String model;

    Bitmap bitmap;

    @Override
    public void consoleGetTunnels(List<TunnelModel.TunnelItem> tunnelItems) {
        // A null list changes nothing; a non-null list rebuilds the gate items from scratch,
        // keeping only independent tunnels.
        if(tunnelItems!=null){
            mGateInfoItems.clear();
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
                    if (!TextUtils.isEmpty(tunnelItems.get(i).direct)){
                        gateInfoItem.status = direct2Status(tunnelItems.get(i).direct);
                    }else {
                        // An empty direct gets status 2, the same as "entry" and any unknown value
                        // in direct2Status.
                        gateInfoItem.status = 2;
                    }
                    Log.e("HomeActivity", "tunnel_id:"+tunnelItems.get(i).tunnel_id );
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

                mCardSettingsView.setSize(mGateInfoItems.size());
                mCardSettingsView.setCardSettingsListener(this);

                //闸机通道
                if (isIndependent && isQuick) {
                    // The alarm layout covers 1 to 7 gate tunnels; the camera list is requested
                    // only for up to 3, and 4 to 7 hide the right column instead.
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

                    // With 8 or more gate tunnels the alarm panel and right column are hidden and
                    // the attend view stays as it was.
                    if(mGateInfoItems.size()>=8) {
                        alarmView.setVisibility(View.GONE);
                        mRightContent.setVisibility(View.GONE);
                    }
                    // A single non-independent tunnel sets both flags but adds no gate item, so it
                    // lands here with size 0.
                    if (mGateInfoItems.size()==0) {
                        alarmView.setGateSize(0);
                        mPresenter.getCameraList(mGateInfoItems.size());
                    }
                }
                else {
                    alarmView.setVisibility(View.GONE);
                    attendView.setVisibility(View.VISIBLE);
                    // The attend layout allows one tunnel fewer than the alarm layout: 1 to 6 are
                    // shown, and 7 or more hide the whole content area.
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
        mPresenter.getCameraList(mGateInfoItems.size());
    }

    @Override
    public void moreCallback(long uid) {
        showMoreDialog(uid);
    }

    @Override
    public void backFirst(RecyclerView recyclerView) {
        startBackTask(null,recyclerView);
    }

    //大图
    @Override
    public void showBigImgDialog(ActionModel.ActionItem infoItem, String info) {
        showMroeDialogBigImg(infoItem, info);
    }

    //拍照
    @Override
    public void getPhotoPermission() {
        isNewAttendance = true;
        isAttendance = true;
        RxPermissions permissions = new RxPermissions(this);
        takePicture();
    }

    @Override
    public void startPicture() {
        takePicture();
    }

    @Override
    public void showAttendanceViewResultDialog(boolean isSuccess) {
        showAttendanceResultDialog(isSuccess);
    }

    @Override
    public void addAttendanceViewDisposable(Disposable disposable) {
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

    @Override
    public void moreCallback(ActionModel.ActionItem infoItem) {
        if (infoItem!=null) {
            showMroeDialogBigImg(infoItem, "");
        }
    }

    private void showMroeDialogBigImg(ActionModel.ActionItem infoItem, String info) {

        SyslogUtil.logI("显示「大图」对话框！");

        // The dialog is shown before its window is fetched and the content view is set, so the
        // window exists at this point.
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
                        // The cast requires the avatar's parent in this layout to be a
                        // LinearLayout; any other parent throws ClassCastException here.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
                        if(resource!=null&&layoutParams!=null) {
                            Log.d("HomeActivity", "attachment width:" + resource.getWidth()+",height:"
                                    + resource.getHeight());
                            // The image view is sized to the bitmap's pixel size, e.g. a 640x480
                            // image gives a 640x480 view plus 1 px margins.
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
        if (!TextUtils.isEmpty(infoItem.mtext) && infoItem.ts != 0) {
            contentView.setText(infoItem.mtext+"   "+TimeUtil.mills2StringIschool(infoItem.ts));
        }
        // A non-empty info replaces the timestamp text set above; if mtext is empty the text view
        // is left unchanged.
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

        try {
            tvWho.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if(tvWho.getLineCount() > maxLens){
                        //截取该行末尾字符的索引值
                        int lineEndIndex = tvWho.getLayout().getLineEnd(maxLens -1);
                        int length = info.length();

                        // Keeps the tail instead of the head: for 50 characters with line
                        // maxLens-1 ending at index 30, characters 20 to 49 are kept after "...".
                        String show = "..." + tvWho.getText().subSequence(length - lineEndIndex,length);
                        tvWho.setText(show);
                    }else{
                        tvWho.setText(tvWho.getText());
                    }
                    // The listener removes itself, so the check runs only on the first layout
                    // pass.
                    tvWho.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }catch (Exception e){
            tvWho.setMaxLines(maxLens);
            tvWho.setText(tvWho.getText());
            e.printStackTrace();
        }
    }

    /**
     * Unknown roles are returned unchanged; a null role throws.
     */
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
        // Cancelling the previous timer keeps only one countdown running, so each new loss-card
        // dialog restarts the full 10 seconds.
        if(mTimer!=null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // lossCardDialog must be assigned before this task runs, 10 seconds after
                // scheduling.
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
        // While speech is playing, the listener is swapped for one that does nothing, so the
        // current utterance no longer pulls the next queued item when it finishes.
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

                }

                @Override
                public void onError(String utteranceId, SpeechError error) {

                }
            });
        }
        else {
            // When the beep clip is still playing, the queue resumes on its completion; otherwise
            // it starts at once.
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
     * i selects the queue: 0 reads voiceInfos, 1 reads voiceLossCards. It hides the field of the
     * same name.
     */
    private void startNewLogicSecond(final int i) {
        if(mSpeechSynthesizer==null){
            return;
        }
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

                // Visitor mode stops the chain after one utterance.
                if (isVisitor) {
                    return;
                }
                // Each finished utterance pulls the next item from the same queue; an error does
                // not, which ends the chain.
                startNewVoiceLogicSecond(i);

            }

            @Override
            public void onError(String utteranceId, SpeechError error) {
                voiceIsPlaying = false;
                Log.e("HomeActivity", "onError: 语音播放失败："+ error.description);
                SyslogUtil.logE("语音播放失败：" + error.description);
            }
        });

        startNewVoiceLogicSecond(i);
    }

    private void startNewVoiceLogicSecond(int i) {
        if (i == 0) {
            Log.e("HomeActivity", "size:"+voiceInfos.size() );
            if (voiceInfos.size() == 0) {
                return;
            }

            // The head is removed before the ready and switch checks, so an item that is not
            // spoken is still consumed.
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
        }else if (i == 1) {
            //挂失卡
            if (voiceLossCards.size() == 0) {
                return;
            }
            // Each loss-card entry is consumed and announced with the same fixed phrase; the
            // entry's content is not used.
            voiceLossCards.remove(0);

            if (isReady) {
                Log.e("HomeActivity", "播报语音：该卡已挂失!");
                SyslogUtil.logI("播报语音：该卡已挂失!");
                mSpeechSynthesizer.speak("该卡已挂失");
            }

        }
    }

    /**
     * Drains voiceInfos one item per call. A items play the beep clip and continue on its
     * completion, B items are spoken, and stale or crowded entries are skipped by recursing, one
     * stack frame per skipped item.
     */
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
            // A B item is dropped when two or more items still wait behind it, e.g. queue B, A, A:
            // after removal two remain, so B is skipped.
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
        // Age in whole seconds, truncated: 5.9 s counts as 5 and is kept, 6.0 s is dropped. sysTs
        // must be non-null.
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
            Log.e("HomeActivity", "startNewVoiceLogic: MP3是否在播放:" + mPlayer.isPlaying());
            // A B item is spoken only when the synthesizer is ready and the beep clip is idle;
            // otherwise it is dropped. The next item is then started only by the synthesizer's
            // listener, not from here.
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

}
