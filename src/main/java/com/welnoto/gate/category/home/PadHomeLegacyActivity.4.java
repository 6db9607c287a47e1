package com.welnoto.gate.category.home;

import android.media.MediaPlayer;
import android.util.Log;
import com.baidu.tts.client.SpeechSynthesizer;
import com.welnoto.gate.AppService;
import com.welnoto.gate.base.PadBaseTopActivity;
import com.welnoto.gate.model.LossCardModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.model.VisitorModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.view.padalarm.PadAlarmView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PadHomeLegacyActivity extends PadBaseTopActivity implements HomeContract.View, PadAlarmView.AlarmViewMoreListener, PadMoreRecordAdapter.PadMoreRecordAdapterListener {

    String visitorIdNum;

    boolean isReady;
    SpeechSynthesizer mSpeechSynthesizer;
    MediaPlayer mPlayer;
    List<UserInfoModel> voiceInfos = new ArrayList<>();
    List<LossCardModel> voiceLossCards = new ArrayList<LossCardModel>();

    /**
     * Flag 0 speaks the next voiceInfos message, flag 1 announces the next loss card, and any
     * other flag does nothing. The head is removed even when the synthesizer is not ready, so it
     * is dropped unspoken.
     */
    private void startNewVoiceLogicSecond(int flag) {
        if (flag == 0) {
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
                String curmsg = msg;
                Log.e("PadHomeLegacyActivity", "播报语音:" + curmsg);
                mSpeechSynthesizer.speak(curmsg);
            }
        } else if (flag == 1) {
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

    /**
     * Drains voiceInfos from the head. A skipped entry recurses straight to the next one, so one
     * call can discard several. An A entry continues the chain from its completion callback, but a
     * spoken B entry ends it.
     */
    private void startNewVoiceLogic() {
        Log.e("PadHomeLegacyActivity", "startNewVoiceLogic: size:" + voiceInfos.size());
        if (voiceInfos.size() == 0) {
            return;
        }
        UserInfoModel currentModel = voiceInfos.get(0);

        voiceInfos.remove(0);
        Log.e("PadHomeLegacyActivity", "startNewVoiceLogic: 当前infoModel:" + currentModel.toString());
        if (!currentModel.isA) {
            SyslogUtil.logI("语音逻辑：当前是B类型（语音）！");
            // After removal, two or more waiting entries means this B entry is dropped to catch
            // up. With [B1, B2, B3] queued, B1 is dropped and B2 is spoken.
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
        // Integer division truncates: an entry recorded 5,900 ms ago gives 5 and is kept, while
        // 6,000 ms gives 6 and is skipped.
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
            // A B entry is already removed, so if the MP3 is still playing it is lost rather than
            // retried.
            if (isReady && mPlayer != null && !mPlayer.isPlaying()) {
                Log.e("PadHomeLegacyActivity", "startNewVoiceLogic: 播报语音");
                mSpeechSynthesizer.speak(curmsg);
                SyslogUtil.logI("语音逻辑：开始播报B类型（语音播报）！");
            }
        }
    }

    private void checkInOut() {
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
                // A nonzero code, missing data, or status 4 or -2 counts as unregistered and opens
                // the visitor entry dialog. Any other status shows the existing visitor's status.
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
}
