package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.welnoto.gate.App;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.base.adapter.ListenerWithPosition;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.LossCardModel;
import com.welnoto.gate.model.TunnelModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.model.VisitorRecordModel;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.serialport.SerialPortUtil;
import com.welnoto.gate.util.ACache;
import com.welnoto.gate.util.AttachHelper;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseTopActivity implements HomeContract.View, CameraView.ReloadCameraListListener, AlarmView.AlarmViewMoreListener, AttendView.AttendViewListener, MoreRecordAdapter.MoreRecordAdapterListener, CardSettingsView.CardSettingsListener, LeaveAdapter.LeaveDetailListener, SerialPortListener {

    private boolean isSerialInit = false;//串口是否初始化

    private boolean isIndependent = false;//是否分离考勤
    //所有的通道信息列表
    private List<GateInfoModel.GateInfoItem> mGateInfoItems = new ArrayList<>();
    ACache mACache;
    private String cardNum;

    private String model;
    @BindView(R.id.view_alarm)
    AlarmView alarmView;
    @BindView(R.id.view_attend)
    AttendView attendView;
    @BindView(R.id.view_camera)
    CameraView cameraView;

    private HomePresenter mPresenter;

    private List<UserInfoModel> mAllUserData = new ArrayList<>();

    /**
     * Static, so the timer, mLastActionTime and mType are shared by every HomeActivity instance.
     */
    private static Timer mBackTimer;

    private static long mLastActionTime;

    private AlarmView.AlarmViewMoreListener mAlarmViewMoreListener;

    private static int mType;

    private TimeHandler mBackHandler;

    private boolean isVisitorCard = false;

    LongSparseArray<GateHeadAdapter> mGateHeadAdapterLongSparseArray = new LongSparseArray<>();
    LongSparseArray<RecyclerView> mRecyclerViewLongSparseArray = new LongSparseArray<>();

    List<UserInfoModel> voiceInfos = new ArrayList<>();

    private byte[] name = new byte[32];

    boolean isVisitor = false;

    int i = 0;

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
        // With the JSON above, alert is false, so nothing is queued for voice and
        // startNewLogicSecond is not reached.
        if (user.alert) {
            /**
             * 添加报警人列表
             */
            voiceInfos.add(user);
            /**
             * 播报语音
             */
            isVisitor = false;
            startNewLogicSecond(0);
        }
        user.time = TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
        // The counter makes each generated name distinct, e.g. 水手家长0 then 水手家长1.
        user.username = "水手家长" + i++;
        UserInfoModel.UserInfo userinfo = new UserInfoModel.UserInfo();
        UserInfoModel.UserInfo.GateInfo gateInfo = new UserInfoModel.UserInfo.GateInfo();
        gateInfo.gateid = -1;
        userinfo.info = gateInfo;
        user.info = userinfo;
        // Newest record first in the combined list.
        mAllUserData.add(0, user);


        for (GateInfoModel.GateInfoItem item : mGateInfoItems) {
            if (item.tunnel_id == user.tunnel_id) {
                item.mUserInfoModels.add(0, user);
                // Both sparse arrays must hold an entry for every tunnel_id in mGateInfoItems;
                // LongSparseArray.get returns null for a missing key. Only the first matching
                // tunnel receives the record.
                mGateHeadAdapterLongSparseArray.get(item.tunnel_id).insertData(0, user);
                mRecyclerViewLongSparseArray.get(item.tunnel_id).scrollToPosition(0);
                break;
            }
        }

        attendView.setListener(this);
        alarmView.setAlarmData(null, user, mAlarmViewMoreListener);
        // The key index is the count minus one, while the newest record sits at position 0. The
        // first call writes CACHE_KEY0 and the second CACHE_KEY1, each holding that call's record.
        // The count and the records get the same lifetime, 8640000, so they expire together.
        int size = mAllUserData.size() - 1;
        mACache.put("com.welnoto.gate.category.home.HomeActivity_SIZE_KEY", "" + mAllUserData.size(), 8640000);
        mACache.put("com.welnoto.gate.category.home.HomeActivity_CACHE_KEY" + size, mAllUserData.get(0), 8640000);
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
        // Only tunnels with hasGate enter mGateInfoItems; with the list above that is seven of
        // eight, every id but 42.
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
            // isIndependent is only ever set to true here, never back to false, so a true from an
            // earlier call stays in force.
            if (tunnelItems.get(i).independent) {
                isIndependent = true;
                Log.e("testc", "isIndependent:" + isIndependent);
            }
        }
        // Without separate attendance the cut-off is 8 gates, with it 7. With the seven gates
        // above, the alarm view is shown, the attend view hidden, and the camera view hidden since
        // there are more than 3.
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
            // With no gates the camera list is still requested, with size 0.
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
        // These run after mGateInfoItems is rebuilt and the views are sized, so they see the new
        // gate list.
        getInitGateHeadData();
        getOldData();
        getOldLossCardData();
    }

    private void startBackTask(RecyclerView viewPager, RecyclerView recyclerView) {
        // A cancelled Timer cannot schedule again, so a new one is built only after stopTimer has
        // nulled it. While handler and timer both exist, the views passed in are ignored and the
        // handler keeps scrolling the ones it was created with.
        if (mBackHandler == null || mBackTimer == null) {
            mBackHandler = new TimeHandler(viewPager, recyclerView);
            mBackTimer = new Timer();
        }

        // Resetting here restarts the 10-second idle countdown.
        mLastActionTime = System.currentTimeMillis();
        // Each call adds one more task to the same Timer.
        mBackTimer.schedule(new MyTimerTask(), 100, 1000);
    }

    /**
     * 停止task线程
     */
    private static void stopTimer() {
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
            // Only a device with this one vendor and product id pair counts; with no USB devices
            // the result is false.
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
        // If getInstance throws, the flag stays false and no exception reaches the caller.
        try {
            SerialPortUtil.getInstance(this);
            isSerialInit = true;
        } catch (Exception e) {
            isSerialInit = false;
        }
    }

    /**
     * Only the listener is detached; the flag is cleared regardless.
     */
    private void closeSerialPort() {
        SerialPortUtil.removeListener(this);
        isSerialInit = false;
    }

    @Override
    public void callBack(final String data) {
        // The work touches dialogs and toasts, so it is moved to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null or empty data is dropped with no toast.
                if (!TextUtils.isEmpty(data)) {
                    String substring = addZeroForNum(data, 8);
                    // The card number is the fixed prefix D5D6 followed by the padded data.
                    cardNum = "D5D6" + substring;
                    SyslogUtil.logI("读IC卡成功！卡号为：$cardNum");
                    Log.e("HomeActivity", "读IC卡成功！卡号为：$cardNum");
                    ToastUtil.show(cardNum);
                    if (cardAlarmDialog != null && cardAlarmDialog.isShowing()) {
                        cardAlarmDialog.dismiss();
                    }
                    // In any other state the number is only shown; the card alarm dialog has still
                    // been dismissed.
                    if (isVisitorCard || mType == 1) {
                        getUserUidAsync(cardNum);
                    }
                }
            }
        });
    }

    Dialog visitorRecordDialog;
    Dialog cardAlarmDialog;

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {

    }

    @Override
    public void setGteStatusSuccess(final CommonRecyclerHolder holder) {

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

    //计时器，时间到就返回第一条
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mBackHandler != null) {
                // Fires only once more than 10000 ms have passed since mLastActionTime. With ticks
                // at 100 ms and then every 1000 ms, a reset at t=0 first triggers at the t=10100
                // tick.
                if ((System.currentTimeMillis() - mLastActionTime - (1000 * 10)) > 0) {
                    mBackHandler.sendEmptyMessage(4097);
                    Log.e("HomeActivity", "间隔时间大于10秒，滚动到第一条记录！");
                }

            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it, so
     * handleMessage runs there; scrolling the RecyclerViews needs that to be the main thread.
     */
    private class TimeHandler extends android.os.Handler {
        private RecyclerView viewPager;

        private RecyclerView recyclerView;


        private TimeHandler(RecyclerView viewPager, RecyclerView recyclerView) {
            this.viewPager = viewPager;
            this.recyclerView = recyclerView;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4097) {
                // Cancelling first means one idle period gives one scroll. Rearming needs another
                // startBackTask call, which builds a new Timer because this nulls the field.
                stopTimer();
                if (viewPager != null) {
                    viewPager.scrollToPosition(0);
                }

                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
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

        @Override
        public void onClick(View view, int position, CommonRecyclerHolder holder) {
            VisitorRecordModel model = mData.get(position);
            if (model != null) {
                // Closing an open dialog first keeps only one visitor dialog on screen.
                if (visitorRecordDialog != null && visitorRecordDialog.isShowing()) {
                    visitorRecordDialog.dismiss();
                }
                showVisitorDetailDialog(model.id);
            }
        }

        @Override
        public void convert(CommonRecyclerHolder holder, VisitorRecordModel item) {

            if (item != null) {
                holder.setTextViewText(R.id.tv_name, item.name);
                holder.setTextViewText(R.id.tv_phone, item.mobile);
                holder.setTextViewText(R.id.tv_person_num, item.amount + "");
                holder.setTextViewText(R.id.tv_interviewee, item.tName);
                holder.setTextViewText(R.id.tv_start_time, item.start);
                holder.setTextViewText(R.id.tv_end_time, item.end);

                // Status codes not listed here, such as 0 or -1, set neither text nor colour.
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

                // The adapter itself is the click target and receives the row position.
                holder.setOnClickListener(this, R.id.rootLayout);
            }
        }
    }

    /**
     * Static, so rows hold no reference to the activity.
     */
    private static class LossCardRecordAdapter extends CommonRecyclerAdapter<LossCardModel> {

        LossCardRecordAdapter(Context context) {
            super(context, null, R.layout.loss_card_item);
        }

        @Override
        public void convert(CommonRecyclerHolder holder, LossCardModel item) {
            if (item != null) {
                holder.setTextViewText(R.id.tv_time, item.date);
                holder.setTextViewText(R.id.tv_card_number, item.cardNumber);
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
            ImageView imageView = (ImageView) holder.getView(R.id.iv_avatar);

            // Loading with the application context ties the request to the app, not to this
            // activity.
            Glide.with(App.getInstance())
                    .load(AttachHelper.getMlogoUrl(item.avatar))
                    .apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap
                            .default_square))
                    .into(imageView);

            holder.setTextViewText(R.id.tv_name, item.username);
            // Only a null item is checked; item.info must be non-null.
            holder.setTextViewText(R.id.tv_class, item.info.self);
            holder.setTextViewText(R.id.tv_message, item.info.message);

            holder.getView(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's item, so the dialog uses this row's uid.
                    showMoreDialog(item.uid);
                }
            });

            // Both branches set the colour, so a recycled row never keeps the previous row's
            // colour.
            if (item.info.status) {
                holder.setTextColor(R.color.text_color, R.id.tv_name, R.id.tv_class, R.id.tv_message);
            } else {
                holder.setTextColor(R.color.text_color_red, R.id.tv_name, R.id.tv_class, R.id.tv_message);
            }
        }

    }

}
