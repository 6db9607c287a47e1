/*
 * Plays a camera stream in a VideoView, lists the available cameras in a grid and shows a clock
 * that updates every second. Once the layout is inflated, onFinishInflate binds the child views,
 * starts the clock and sets player listeners: the cover view mEmptyBg is hidden when a stream is
 * prepared and shown again on error. setCameraDatas sizes the container and the video for a layout
 * type, then initRecy either builds the grid or shows a retry view, and initData plays the first
 * camera. A tap on a camera returns through callBack, which swaps the stream. The clock runs
 * through a Timer task that posts messages to TimeHandler, which writes the time on the handler's
 * own thread.
 */
package com.welnoto.gate.view.camera;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.gate.R;
import com.welnoto.gate.base.WrapContentGridLayoutManager;
import com.welnoto.gate.model.CameraModel;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.ListEmptyView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraView extends RelativeLayout implements CameraAdapter.OnclickCameraCallback {

    private static final String TAG = "CameraView";
    /**
     * Only identifies a clock tick; MyTimerTask sends it and TimeHandler checks for it.
     */
    private static final int GET_TIME_MSG_CODE = 0x00001000;

    private Context mContext;
    private RecyclerView mRecy;
    private CameraAdapter mAdapter;
    private VideoView mVideo;
    /**
     * The last stream opened, kept so that resumeVideo can open it again; it stays null until a
     * camera with a non-empty url has been played.
     */
    private Uri mUri;
    private RelativeLayout mEmptyBg;
    private ListEmptyView mListEmpty;
    private TextView mArea;
    private TextView mDate;
    /**
     * A null handler means the clock is stopped, and MyTimerTask then posts nothing.
     */
    private TimeHandler mHandler;
    private Timer mTimer;
    private MyTimerTask mTimerTask;
    private RelativeLayout mLayoutParent;
    private ReloadCameraListListener mReloadListener;


    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // attachToRoot is true, so the returned view is this CameraView itself and the lookups
        // below search its new children.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_camera_view, this, true);
        mVideo = inflate.findViewById(R.id.video);
        mRecy = inflate.findViewById(R.id.recycler);
        mLayoutParent = inflate.findViewById(R.id.rl_camera_parent);
        mDate = inflate.findViewById(R.id.tv_date);
        mArea = inflate.findViewById(R.id.tv_area);
        mListEmpty = inflate.findViewById(R.id.emptyView);
        mEmptyBg = inflate.findViewById(R.id.rl_camera_bg);
        // Started here because resumeDate does nothing while mDate is still null.
        resumeDate();
        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e(TAG, "onPrepared:准备完成");
                // The cover stays over the video until the stream can actually play, so an empty
                // or stale surface is not seen.
                mEmptyBg.setVisibility(GONE);
                Log.d(TAG, "width:" + mp.getVideoWidth() + "，height:" + mp.getVideoHeight());
            }
        });

        mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "onError:播放发生错误了");
                mEmptyBg.setVisibility(VISIBLE);
                // Returning false reports the error as unhandled, so VideoView's own error
                // handling also runs.
                return false;
            }
        });
    }

    /**
     * Types 0, 1 and 2 get the same container and video sizes and a three-column grid, while type
     * 3 gets a narrower container, a smaller video and two columns. Any other type changes
     * nothing, and the list is not shown either.
     */
    public void setCameraDatas(int type, List<CameraModel> list) {

        //设置父布局的大小
        RelativeLayout.LayoutParams layoutParams;
        //设置Video的大小
        FrameLayout.LayoutParams videoParams;
        switch (type) {
            case 1:
            case 0:

                // The new params start from the current ones, take the container width and height
                // from the dimension resources, and are only applied after the video's params.
                layoutParams = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                layoutParams.width = (int) getResources().getDimension(R.dimen.x640_for_classbadge);
                layoutParams.height = (int) getResources().getDimension(R.dimen.x970_for_classbadge);

                videoParams = new FrameLayout.LayoutParams(mVideo.getLayoutParams());
                videoParams.width = (int) getResources().getDimension(R.dimen.x600_for_classbadge);
                videoParams.height = (int) getResources().getDimension(R.dimen.x338_for_classbadge);
                mVideo.setLayoutParams(videoParams);
                mLayoutParent.setLayoutParams(layoutParams);

                initRecy(type, list);
                break;
            case 2:
                layoutParams = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                layoutParams.width = (int) getResources().getDimension(R.dimen.x640_for_classbadge);
                layoutParams.height = (int) getResources().getDimension(R.dimen.x970_for_classbadge);

                videoParams = new FrameLayout.LayoutParams(mVideo.getLayoutParams());
                videoParams.width = (int) getResources().getDimension(R.dimen.x600_for_classbadge);
                videoParams.height = (int) getResources().getDimension(R.dimen.x338_for_classbadge);
                mVideo.setLayoutParams(videoParams);
                mLayoutParent.setLayoutParams(layoutParams);

                initRecy(type, list);
                break;
            case 3:
                layoutParams = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                layoutParams.width = (int) getResources().getDimension(R.dimen.x420_for_classbadge);
                layoutParams.height = (int) getResources().getDimension(R.dimen.x970_for_classbadge);

                videoParams = new FrameLayout.LayoutParams(mVideo.getLayoutParams());
                videoParams.width = (int) getResources().getDimension(R.dimen.x391_for_classbadge);
                videoParams.height = (int) getResources().getDimension(R.dimen.x221_for_classbadge);
                mVideo.setLayoutParams(videoParams);
                mLayoutParent.setLayoutParams(layoutParams);

                initRecy(type, list);
                break;
        }
    }

    /**
     * 初始化列表
     */
    private void initRecy(int type, List<CameraModel> list) {
        // Every type handles the list in the same way, and only the number of grid columns
        // differs. A null or empty list hides the grid and shows the retry view instead.
        switch (type) {
            case 1:
            case 0:
                if (list == null || list.size() <= 0) {
                    mRecy.setVisibility(GONE);
                    mListEmpty.setVisibility(VISIBLE);
                    // The error text reads "Load failed! Tap to retry!". A tap only calls
                    // reloadBack when a listener has been set; otherwise it does nothing.
                    mListEmpty.setEmptyViewType(2);
                    mListEmpty.setErrorText("加载失败！请点击重试！");
                    mListEmpty.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mReloadListener != null) {
                                mReloadListener.reloadBack();
                            }
                        }
                    });
                } else {
                    // Three columns for types 0 and 1.
                    mRecy.setLayoutManager(new WrapContentGridLayoutManager(mContext, 3));
                    DividerItemDecoration decor = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
                    decor.setDrawable(mContext.getResources().getDrawable(R.drawable.camera_divider_bg));
                    mRecy.addItemDecoration(decor);
                    // The adapter is given this view as its click callback, so a tapped camera
                    // reaches callBack.
                    mAdapter = new CameraAdapter(mContext, type, this);
                    mRecy.setAdapter(mAdapter);
                    initData(list);
                }
                break;
            case 2:
                if (list == null || list.size() <= 0) {
                    mRecy.setVisibility(GONE);
                    mListEmpty.setVisibility(VISIBLE);
                    mListEmpty.setEmptyViewType(2);
                    mListEmpty.setErrorText("加载失败！请点击重试！");
                    mListEmpty.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mReloadListener != null) {
                                mReloadListener.reloadBack();
                            }
                        }
                    });
                } else {
                    mRecy.setLayoutManager(new WrapContentGridLayoutManager(mContext, 3));
                    DividerItemDecoration decor = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
                    decor.setDrawable(mContext.getResources().getDrawable(R.drawable.camera_divider_bg));
                    mRecy.addItemDecoration(decor);
                    mAdapter = new CameraAdapter(mContext, type, this);
                    mRecy.setAdapter(mAdapter);

                    initData(list);
                }

                break;
            case 3:
                if (list == null || list.size() <= 0) {
                    mRecy.setVisibility(GONE);
                    mListEmpty.setVisibility(VISIBLE);
                    mListEmpty.setEmptyViewType(2);
                    mListEmpty.setErrorText("加载失败！请点击重试！");
                    mListEmpty.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mReloadListener != null) {
                                mReloadListener.reloadBack();
                            }
                        }
                    });
                } else {
                    // Type 3 uses two columns to fit its narrower container.
                    mRecy.setLayoutManager(new WrapContentGridLayoutManager(mContext, 2));
                    DividerItemDecoration decor = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
                    decor.setDrawable(mContext.getResources().getDrawable(R.drawable.camera_divider_bg));
                    mRecy.addItemDecoration(decor);
                    mAdapter = new CameraAdapter(mContext, type, this);
                    mRecy.setAdapter(mAdapter);
                    initData(list);
                }
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData(List<CameraModel> list) {
        // The grid replaces the retry view only when the list has items. The first camera is
        // played only if it exists and has a url, and its name replaces the area label only when
        // the name is non-empty; otherwise the previous label stays.
        if (list != null && list.size() > 0) {
            mListEmpty.setVisibility(GONE);
            mRecy.setVisibility(VISIBLE);
            mAdapter.setData(list);
            //默认播放第0项的视频
            if (list.get(0) != null && !TextUtils.isEmpty(list.get(0).url) && mVideo != null) {
                if (!TextUtils.isEmpty(list.get(0).name)) {
                    mArea.setText(list.get(0).name);
                }
                Log.e("testc", "url:" + list.get(0).url);
                // Remembered so that resumeVideo can reopen the same stream.
                mUri = Uri.parse(list.get(0).url);
                mVideo.setVideoURI(mUri);
                mVideo.start();
            }
        }
    }

    @Override
    public void callBack(CameraModel model) {
        // A null model is ignored. The area label changes even when the new camera has no url.
        if (model != null) {
            ToastUtil.show("选择了" + model.name + "区域监控！");
            // Shown before switching streams so the old frame stays covered until onPrepared hides
            // it. A camera without url plays nothing and stays covered.
            mEmptyBg.setVisibility(VISIBLE);
            if (mVideo != null) {
                if (!TextUtils.isEmpty(model.url)) {
                    mUri = Uri.parse(model.url);
                    mVideo.setVideoURI(mUri);
                    mVideo.start();
                }
                if (!TextUtils.isEmpty(model.name)) {
                    mArea.setText(model.name);
                }
            }
        }

    }

    /**
     * 暂停播放视频
     */
    public void pauseVideo() {
        // Only a stream that is playing is paused; mUri is kept, so resumeVideo can restart it.
        if (mVideo != null && mVideo.isPlaying()) {
            mVideo.pause();
        }
    }

    public void resumeVideo() {
        // Setting the URI again reopens the stream rather than continuing from the paused frame.
        // Nothing happens if no stream was ever opened or if one is already playing.
        if (mVideo != null && !mVideo.isPlaying() && mUri != null) {
            mVideo.setVideoURI(mUri);
            mVideo.start();
        }
    }

    /**
     * 暂停更新时间
     */
    public void pauseDate() {
        // The handler is cleared before the timer is cancelled, so a task that fires in between
        // finds null and posts nothing. All three fields must be non-null, so calling this on a
        // stopped clock does nothing.
        if (mDate != null && mHandler != null && mTimer != null) {
            mHandler = null;
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 开始更新时间
     */
    public void resumeDate() {
        if (mDate != null) {
            // 已有计时器时只追加一个任务
            if (mHandler != null && mTimer != null) {
                // The first tick comes after 100 ms and the next ones every 1000 ms after that.
                mTimer.schedule(new MyTimerTask(), 100, 1000);
                return;
            }
            // Handler() binds to the Looper of the calling thread, so this must run on a thread
            // with a Looper, such as the main thread that calls onFinishInflate.
            mHandler = new TimeHandler();
            mTimer = new Timer();
            mTimer.schedule(new MyTimerTask(), 100, 1000);
        }
    }

    private class TimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_TIME_MSG_CODE:
                    // Written on the handler's thread because TextView must be updated from the UI
                    // thread. The pattern gives date and 24-hour time down to the second.
                    mDate.setText(TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
                    break;
            }
        }
    }

    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread and posts a message instead of touching the
            // view.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(GET_TIME_MSG_CODE);
            }
        }
    }

    /**
     * Called from the retry view's click; with no listener set, taps on the retry view do nothing.
     */
    public void setmReloadListener(ReloadCameraListListener listener) {
        this.mReloadListener = listener;
    }

    public interface ReloadCameraListListener {
        void reloadBack();
    }
}
