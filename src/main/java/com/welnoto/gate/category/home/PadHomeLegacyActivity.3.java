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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welnoto.gate.App;
import com.welnoto.gate.AppService;
import com.welnoto.gate.GlideApp;
import com.welnoto.gate.R;
import com.welnoto.gate.base.PadBaseTopActivity;
import com.welnoto.gate.base.adapter.RecyclerViewDivider;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.model.CameraModel;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.Schoolinfo;
import com.welnoto.gate.model.TunnelModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.util.AttachHelper;
import com.welnoto.gate.util.ScreenUtil;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.CircleImageView;
import com.welnoto.gate.view.ListEmptyView;
import com.welnoto.gate.view.padalarm.PadAlarmView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.ischool.isus.ISUS;

/**
 * Pad home screen. It builds the gate list from tunnels, opens the record, big-image and camera
 * dialogs, and tracks voice playback state for the presenter callbacks.
 */
public class PadHomeLegacyActivity extends PadBaseTopActivity implements HomeContract.View, PadAlarmView.AlarmViewMoreListener, PadMoreRecordAdapter.PadMoreRecordAdapterListener {

private HomePresenter mPresenter;
// 挂失卡对话框自动关闭的timer
Timer mTimer;
Dialog lossCardDialog;
Bitmap bitmap;
SpeechSynthesizer mSpeechSynthesizer;
MediaPlayer mPlayer;
// 是否为独立闸机
private boolean isIndependent = false;
// 是否为快速通道
private boolean isQuick = false;
// 是否有使用权
private boolean hasPermit = false;
// 闸机列表
private List<GateInfoModel.GateInfoItem> mGateInfoItems = new ArrayList<>();
// 记录点击更多记录双击的时间
long startTime = 0, endTime = 0;
/**
 * True means the next tap on the record title starts a new double-tap pair. It is shared with
 * startTime and endTime across every "more" dialog this activity opens.
 */
boolean doubleFlag = true;
// 是否正在播报语音
boolean voiceIsPlaying = false;
// 是否为访客
boolean isVisitor = false;
int i = 0;
@BindView(R.id.view_alarm)
PadAlarmView alarmView;

/**
 * 展示更多记录对话框
 */
private void showMoreDialog(final long uid) {
    SyslogUtil.logI("显示「更多」对话框！");
    // The window is only usable after show(), so the dialog is shown before it is sized. If the
    // window is null, the empty dialog stays shown and nothing else is set up.
    final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
    Window window = dialog.getWindow();
    if (window == null) {
        return;
    }
    WindowManager.LayoutParams attributes = window.getAttributes();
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
            // Taps alternate between recording the start and checking the gap. Taps at 1000 and
            // 1300 ms give 300 ≤ 350, so the list scrolls. Taps at 1000 and 1500 ms do not, and
            // the third tap starts a new pair.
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
            // Only an empty result switches the empty view to type 3. On error it shows type 2 and
            // hides the attendance entry.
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
            // The application context keeps this load from being tied to the activity. avatar_1
            // shows while loading and on failure.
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
    // Requests are disposed first so no callback touches views during teardown. unregisterReceiver
    // throws IllegalArgumentException for a receiver that was never registered, so both must have
    // been registered earlier.
    dispose();

    ISUS.Companion.getInstance().stopService();

    unregisterReceiver(mISUSReceiver);
    unregisterReceiver(mBatteryReceiver);

    SyslogUtil.logN("应用被关闭，推送已停止！");
    // stop() comes before release(). The field is nulled so later null checks see the synthesizer
    // as gone.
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
    mGateInfoItems.clear();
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
public void getSchool(Schoolinfo g) {
    if (g != null) {
        String id = g.schoolid;
        String name = g.schoolname;
        Log.e("PadHomeLegacyActivity", "学校信息-->id:" + id + ",name:" + name);
    }
}

@Override
public void getCameraList(List<CameraModel> cameraList, int index) {
    if (cameraList != null && cameraList.size() > 0) {
        // Only a non-empty list tagged with index 0x0111 opens the camera dialog. Other index
        // values are dropped here.
        if (index == 0x0111) {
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
    // Null data leaves the gate list and flags untouched. An empty list clears the gate list and
    // only logs, with no reload.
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
                // An empty or null direct gets status 2, the same as "entry" and unknown values.
                // direct2Status only receives non-empty strings, because a switch on a null String
                // throws NullPointerException.
                if (!TextUtils.isEmpty(data.get(i).direct)) {
                    g.status = direct2Status(data.get(i).direct);
                } else {
                    g.status = 2;
                }
                Log.e("PadHomeLegacyActivity", "tunnel_id:" + data.get(i).tunnel_id + ",status:" + g.status);
                // Only independent tunnels enter mGateInfoItems. Others only set isQuick, and a
                // single non-independent tunnel also sets isIndependent. Neither flag is reset to
                // false here, so they carry over between calls.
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

            // These loads run after the gate list is rebuilt, so they see the new list.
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
    showMoreDialog(uid);
}

@Override
public void backFirst(RecyclerView recyclerView) {
    startBackTask(null, recyclerView);
}

/**
 * 点击列表item大图操作
 */
@Override
public void showBigImgDialog(ActionModel.ActionItem actionItem, String model) {
    // 展示大图
    showMroeDialogBigImg(actionItem, model);
}

/**
 * Maps a tunnel direct string to a status code: entry 2, bypass 1, duplex 3, exit 4, close 5,
 * timebased 6. Any other value gives 2. direct must not be null.
 */
private int direct2Status(String direct) {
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
    if (actionItem != null) {
        // 显示大图
        showMroeDialogBigImg(actionItem, "");
    }
}

/**
 * 展示大图对话框
 */
private void showMroeDialogBigImg(ActionModel.ActionItem actionItem, String model) {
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
    // The image is loaded as a Bitmap first to learn its pixel size, and the view is sized to that
    // before the second fitCenter load. The cast needs iv_avatar's parent to be a LinearLayout.
    GlideApp.with(this)
            .asBitmap().load(actionItem.image).into(new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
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
    // With a non-zero ts the time is appended. A non-empty model replaces that with the model. An
    // empty mtext leaves the layout's text unchanged.
    if (!TextUtils.isEmpty(actionItem.mtext) && actionItem.ts != 0) {
        // 拼接字符串
        contentView.setText(actionItem.mtext + "   " + TimeUtil.mills2StringIschool(actionItem.ts));
    }
    if (!TextUtils.isEmpty(actionItem.mtext) && !TextUtils.isEmpty(model)) {
        contentView.setText(actionItem.mtext + "   " + model);
    }
    LinearLayout llExit = (LinearLayout) view.findViewById(R.id.ll_exit);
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
    try {

        // Line count is only known after layout, hence the listener. It removes itself after the
        // first pass, so truncation runs once.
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
        // Fallback: cap the line count instead of cutting the text.
        tv.setMaxLines(maxLens);
        tv.setText(tv.getText());
        e.printStackTrace();
    }
}

/**
 * 开启倒计时十秒钟自动取消展示
 */
private void startMissTime() {
    // Cancels any earlier countdown so only the latest dialog's 10 s (10000 ms) applies.
    if (mTimer != null) {
        mTimer.cancel();
        mTimer.purge();
        mTimer = null;
    }
    mTimer = new Timer();
    // Runs once on the Timer's own thread after 10000 ms. lossCardDialog must be non-null by then.
    // The timer then cancels itself.
    mTimer.schedule(new TimerTask() {
        @Override
        public void run() {
            if (lossCardDialog.isShowing()) {
                lossCardDialog.dismiss();
            }
            mTimer.cancel();
            mTimer.purge();
        }
    }, 10000);
}

/**
 * 新逻辑
 */
private void startNewLogic() {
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
        // If a MediaPlayer clip is still playing, the new voice logic starts from its completion
        // callback. With no player, or an idle one, it starts at once.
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
    // The listener is set before the first startNewVoiceLogicSecond call so that segment's start
    // and finish events arrive here.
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
            // voiceIsPlaying stays true from speech start until finish or error. startNewLogic
            // reads it.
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
            voiceIsPlaying = false;
            Log.e("PadHomeLegacyActivity", "onError: 语音播放失败：" + speechError.description);
            SyslogUtil.logE("语音播放失败：" + speechError.description);
        }
    });
    startNewVoiceLogicSecond(type);
}
}
