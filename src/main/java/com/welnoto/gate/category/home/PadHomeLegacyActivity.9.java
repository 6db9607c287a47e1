package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welnoto.gate.App;
import com.welnoto.gate.R;
import com.welnoto.gate.base.PadBaseTopActivity;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.base.adapter.ListenerWithPosition;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.LossCardModel;
import com.welnoto.gate.model.TunnelModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.model.VisitorRecordModel;
import com.welnoto.gate.util.AttachHelper;
import com.welnoto.gate.util.ScreenUtil;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.view.padalarm.PadAlarmView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PadHomeLegacyActivity extends PadBaseTopActivity implements HomeContract.View,
        PadAlarmView.AlarmViewMoreListener, PadMoreRecordAdapter.PadMoreRecordAdapterListener {

    //上次点击屏幕时间
    private static long mLastActionTime;
    //定时器
    private static Timer mBackTimer;
    private TimeHandler mBackHandler;
    private HomePresenter mPresenter;
    private boolean isIndependent = false;
    private List<GateInfoModel.GateInfoItem> mGateInfoItems = new ArrayList<>();


    Dialog visitorRecordDialog;


    private byte[] name = new byte[32];

    String cardNum;
    int i = 0;

    @BindView(R.id.view_alarm)
    PadAlarmView alarmView;

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
    }


    @Override
    public void changeTunnelDirectSuccess() {

    }


    @Override
    public void openGateSuccess() {
    }


    @Override
    public void setGteStatusSuccess(CommonRecyclerHolder holder) {
    }


    @Override
    public void getAllGateInfoError() {
    }

    @Override
    public void getCameraListError(int no) {
    }


    private void produTunnelsData(){
        mGateInfoItems.clear();
        List<TunnelModel.TunnelItem> datas = new ArrayList<>();
        TunnelModel.TunnelItem tunnelItem1 = new TunnelModel.TunnelItem();
        tunnelItem1.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别1";
        tunnelItem1.direct = "arrive";
        tunnelItem1.hasGate = false;
        tunnelItem1.independent = false;
        tunnelItem1.tunnel_id = 42;

        TunnelModel.TunnelItem tunnelItem2 = new TunnelModel.TunnelItem();
        tunnelItem2.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别2";
        tunnelItem2.direct = "arrive";
        tunnelItem2.hasGate = true;
        tunnelItem2.independent = false;
        tunnelItem2.tunnel_id = 46;

        TunnelModel.TunnelItem tunnelItem3 = new TunnelModel.TunnelItem();
        tunnelItem3.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别3";
        tunnelItem3.direct = "arrive";
        tunnelItem3.hasGate = true;
        tunnelItem3.independent = false;
        tunnelItem3.tunnel_id = 47;

        TunnelModel.TunnelItem tunnelItem4 = new TunnelModel.TunnelItem();
        tunnelItem4.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别4";
        tunnelItem4.direct = "arrive";
        tunnelItem4.hasGate = true;
        tunnelItem4.independent = false;
        tunnelItem4.tunnel_id = 49;

        TunnelModel.TunnelItem tunnelItem5 = new TunnelModel.TunnelItem();
        tunnelItem5.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别5";
        tunnelItem5.direct = "arrive";
        tunnelItem5.hasGate = true;
        tunnelItem5.independent = false;
        tunnelItem5.tunnel_id = 50;

        TunnelModel.TunnelItem tunnelItem6 = new TunnelModel.TunnelItem();
        tunnelItem6.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别6";
        tunnelItem6.direct = "arrive";
        tunnelItem6.hasGate = true;
        tunnelItem6.independent = false;
        tunnelItem6.tunnel_id = 51;

        TunnelModel.TunnelItem tunnelItem7 = new TunnelModel.TunnelItem();
        tunnelItem7.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别7";
        tunnelItem7.direct = "arrive";
        tunnelItem7.hasGate = true;
        tunnelItem7.independent = false;
        tunnelItem7.tunnel_id = 52;

        TunnelModel.TunnelItem tunnelItem8 = new TunnelModel.TunnelItem();
        tunnelItem8.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别8";
        tunnelItem8.direct = "arrive";
        tunnelItem8.hasGate = true;
        tunnelItem8.independent = false;
        tunnelItem8.tunnel_id = 53;

        datas.add(tunnelItem1);
        datas.add(tunnelItem2);
        datas.add(tunnelItem3);
        datas.add(tunnelItem4);
        datas.add(tunnelItem5);
        datas.add(tunnelItem6);
        datas.add(tunnelItem7);
        datas.add(tunnelItem8);


        // Only channels with a gate become items. With the data above, item 1 has no gate, so
        // there are 7 items. The alarm view is then shown with size 7 and no camera list is
        // fetched.
        for (int i = 0; i < datas.size(); i++) {
            // 有道闸的通道，添加离线数据
            if (datas.get(i).hasGate) {
                //1在线，2离线，默认离线
                GateInfoModel.GateInfoItem item = new GateInfoModel.GateInfoItem();
                // Every item starts offline until a real status is known.
                item.status = 2;
                item.tunnel_id = datas.get(i).tunnel_id;
                item.name = datas.get(i).name;
                item.type = datas.get(i).type;
                item.direct = datas.get(i).direct;
                item.independent =  datas.get(i).independent;
                item.hasGate = datas.get(i).hasGate;
                mGateInfoItems.add(item);
            }
            //判断是否配置了独立人脸
            if (datas.get(i).independent) {
                // Nothing in this method sets this back to false. Once any channel is independent,
                // it stays true for later calls.
                isIndependent = true;
                Log.e("testc", "isIndependent:" + isIndependent);
            }
        }

        //如果没有独立的
        if (!isIndependent) {
            //1-7个道闸时显示
            if (mGateInfoItems.size() > 0 && mGateInfoItems.size() < 8) {
                alarmView.setVisibility(View.VISIBLE);
                alarmView.setGateSize(mGateInfoItems.size());
                if (mGateInfoItems.size() <= 3) {
                   mPresenter.getCameraList(mGateInfoItems.size());
                }

            }

            //大于等于8说明没有空间显示了，不显示
            if (mGateInfoItems.size() >= 8) {
                alarmView.setVisibility(View.GONE);
            }

            // 如果只有摄像头
            if (mGateInfoItems.size() == 0) {
                alarmView.setGateSize(0);
                mPresenter.getCameraList(mGateInfoItems.size());
            }

        } else {

            //有独立人脸，不显示
            alarmView.setVisibility(View.GONE);
            //获取摄像头
            if (mGateInfoItems.size() > 0 && mGateInfoItems.size() < 7) {
                //不超过3个时才获取摄像头
                if (mGateInfoItems.size() <= 3) {
                    mPresenter.getCameraList(mGateInfoItems.size());
                }
            }
            //大于等于7不显示
            if (mGateInfoItems.size() >= 7) {
                alarmView.setVisibility(View.GONE);
            }

            // 没有道闸通道
            if (mGateInfoItems.size() == 0) {
                mPresenter.getCameraList(mGateInfoItems.size());
            }

        }


        getInitGateHeadData();

        getOldData();

        getOldLossCardData();//获取挂失记录
    }


    private void startBackTask(RecyclerView viewPager, RecyclerView recyclerView) {
        // This branch keeps the existing handler, so the views passed in are ignored. Each call
        // adds one more task to the same Timer.
        if (mBackHandler != null && mBackTimer != null) {
            mLastActionTime = System.currentTimeMillis();
            // The first check runs after 100 ms, then once every second.
            mBackTimer.schedule(new MyTimerTask(), 100, 1000);

        } else {
            // A new Timer is needed here because stopTimer cancels and nulls the old one, and a
            // cancelled Timer cannot schedule again.
            mBackHandler = new TimeHandler(viewPager, recyclerView);
            mBackTimer = new Timer();
            mLastActionTime = System.currentTimeMillis();
            mBackTimer.schedule(new MyTimerTask(), 100, 1000);
        }
    }


    /**
     * Setting the field to null is what makes startBackTask build a new Timer.
     */
    private static void stopTimer() {
        if (mBackTimer != null) {
            mBackTimer.cancel();
            mBackTimer = null;
        }
    }

    private class TimeHandler extends Handler {

        private RecyclerView viewPager;
        private RecyclerView recyclerView;

        private TimeHandler(RecyclerView viewPager, RecyclerView recyclerView) {
            this.viewPager = viewPager;
            this.recyclerView = recyclerView;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x1001) {
                // The timer stops after one scroll back. Another one needs startBackTask again.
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

    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            if (mBackHandler != null) {
                long now = System.currentTimeMillis();
                long interval = now - mLastActionTime;
                // Since the check runs once a second, the scroll back happens between 10 and 11
                // seconds after mLastActionTime.
                if (interval > 10000L) {
                    mBackHandler.sendEmptyMessage(0x1001);
                    Log.e("PadHomeLegacyActivity", "间隔时间大于10秒，滚动到第一条记录！");
                }
            }
        }
    }


    private boolean checkICReader() {

        UsbManager usbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
        HashMap<String,UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice dev : deviceList.values()) {

            // This returns true as soon as any attached USB device matches both fixed IDs. With no
            // devices it returns false.
            if ((dev.getVendorId() == 0xffff) && (dev.getProductId() == 0x0035)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读IC卡
     * @param edITCardCode
     */
    private void handleICRead(final EditText edITCardCode) {
        // TYPE_NULL keeps the soft keyboard closed, so text reaches this field only as key events,
        // such as from a card reader.
        edITCardCode.setInputType(InputType.TYPE_NULL);
        edITCardCode.setText("");
        edITCardCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.toString().length();

                // Nothing happens until at least 10 characters have arrived. Clearing the field
                // below re-enters this listener with empty text, which this check then ignores.
                if (length >= 10) {
                    SyslogUtil.logI("尝试开始读IC卡！");
                    Log.e("PadHomeLegacyActivity", "尝试开始读IC卡！");

                    // The text must be decimal digits that fit in a long, or Long.valueOf throws.
                    // Leading zeros are lost. For example, "0012345678" becomes 12345678, which is
                    // hex "BC614E", so cardNum is "D5D6BC614E".
                    long abc = Long.valueOf(s.toString());
                    String abc2 = Long.toHexString(abc);
                    SyslogUtil.logI("读卡成功！卡号为：" + abc2.toUpperCase());
                    cardNum = "D5D6" + abc2.toUpperCase();

                    //根据卡号获取uid
                    getUserUidAsync(cardNum);
                    // Clearing the field lets the next card start again from zero length.
                    edITCardCode.setText("");

                }
            }


        });
    }

    /**
     * 电量提示
     */
    private void electricityTipDialog(){
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.setCanceledOnTouchOutside(true);

        // The dialog is shown before its window is sized and given content. If getWindow returns
        // null, the dialog stays open without that layout.
        dialog.show();

        Window window = dialog.getWindow();
        if (null == window){
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // 290 x 350 dp is converted to pixels for the current screen density.
        layoutParams.width = ScreenUtil.dip2px(PadHomeLegacyActivity.this, 290);
        layoutParams.height = ScreenUtil.dip2px(PadHomeLegacyActivity.this, 350);

        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);

        View view = LayoutInflater.from(this).inflate(R.layout.pad_dialog_electricity_tips, null, false);

        window.setContentView(view);


        final View exit = view.findViewById(R.id.rl_exit);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exit view closes the dialog, apart from a touch outside it.
                dialog.dismiss();
            }
        });

    }


    private static class LossCardRecordAdapter extends CommonRecyclerAdapter<LossCardModel> {

        LossCardRecordAdapter(Context context) {
            super(context, null, R.layout.loss_card_item);
        }

        @Override
        public void convert(CommonRecyclerHolder holder, LossCardModel data) {
            // A null entry leaves the row unbound.
            if (data != null) {
                holder.setTextViewText(R.id.tv_time, data.date);
                holder.setTextViewText(R.id.tv_card_number, data.cardNumber);
            }
        }
    }

    /**
     * 访客记录的Adapter
     */
    private class VisitorRecordAdapter extends CommonRecyclerAdapter<VisitorRecordModel> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

        public VisitorRecordAdapter(Context context) {
            super(context, null, R.layout.visitor_item_record);
        }

        @Override
        public void onClick(View v, int position, CommonRecyclerHolder holder) {
            // position indexes mData, the list this adapter binds.
            VisitorRecordModel data = mData.get(position);
            if (data != null) {
                // The list dialog is closed first so that only the detail dialog stays on screen.
                if (visitorRecordDialog != null && visitorRecordDialog.isShowing()) {
                    visitorRecordDialog.dismiss();
                }
                showVisitorDetailDialog(data.id);
            }
        }

        @Override
        public void convert(CommonRecyclerHolder holder, VisitorRecordModel data) {
            if (data != null) {

                holder.setTextViewText(R.id.tv_name, data.name);

                holder.setTextViewText(R.id.tv_phone, data.mobile);

                holder.setTextViewText(R.id.tv_person_num, data.amount + "");

                // 被访人
                holder.setTextViewText(R.id.tv_interviewee, data.tName);

                // 开始时间
                holder.setTextViewText(R.id.tv_start_time, data.start);

                // 结束时间
                holder.setTextViewText(R.id.tv_end_time, data.end);

                // Any status value not listed here leaves tv_status as it is.
                switch (data.status) {

                    //审批拒绝
                    case -2:
                        holder.setTextViewText(R.id.tv_status, "审批拒绝");
                        holder.setTextColor(R.color.visitor_record_status_refuse, R.id.tv_status);
                        break;

                    //待审批
                    case 1:
                        holder.setTextViewText(R.id.tv_status, "待审批");
                        holder.setTextColor(R.color.visitor_record_status_need, R.id.tv_status);
                        break;

                    //正在访问
                    case 2:
                        holder.setTextViewText(R.id.tv_status, "正在访问");
                        holder.setTextColor(R.color.visitor_record_status_visiting, R.id.tv_status);
                        break;

                    //待出校，3
                    case 3:
                        holder.setTextViewText(R.id.tv_status, "待出校");
                        holder.setTextColor(R.color.visitor_record_status_need, R.id.tv_status);
                        break;

                    //已访问
                    case 4:
                        holder.setTextViewText(R.id.tv_status, "已访问");
                        holder.setTextColor(R.color.visitor_record_status_visited, R.id.tv_status);
                        break;
                }


                // The click goes to onClick above, which receives the position of this row.
                holder.setOnClickListener(this, R.id.rootLayout);
            }
        }
    }


    /**
     * 累积进出的快捷Adapter
     */
    private class QuickAdapter extends CommonRecyclerAdapter<UserInfoModel> {

        public QuickAdapter(Context context) {
            super(context, null, R.layout.layout_item_quick_way);
        }

        @Override
        public void convert(CommonRecyclerHolder holder, UserInfoModel data) {
            if (data == null) {
                return;
            }
            ImageView imageView = holder.getView(R.id.iv_avatar);
            // Loading with the application context ties the request to the app's lifecycle rather
            // than this activity's.
            Glide.with(App.getInstance()).load(AttachHelper.getMlogoUrl(data.avatar)).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(imageView);
            holder.setTextViewText(R.id.tv_name, data.username);
            // data.info must not be null here, or this line throws.
            holder.setTextViewText(R.id.tv_class, data.info.self);
            holder.setTextViewText(R.id.tv_message, data.info.message);

            holder.getView(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreDialog(data.uid);
                }
            });
            // A false status shows the name, class and message in red.
            if (!data.info.status) {
                holder.setTextColor(R.color.text_color_red, R.id.tv_name, R.id.tv_class, R.id.tv_message);
            } else {
                holder.setTextColor(R.color.text_color, R.id.tv_name, R.id.tv_class, R.id.tv_message);
            }
        }
    }

    @OnClick({R.id.btn_switch})
    public void onViewClicked(View view) {
        view.getId();
    }

    /**
     * 发送测试广播
     */
    private void testFun() {

        Intent intent = new Intent();
        // The bundle goes under the "args" extra, with "type" set to "console_notify".
        intent.setAction("net.ischool.isus.command");
        Bundle bundle = new Bundle();
        bundle.putString("type", "console_notify");
        intent.putExtra("args", bundle);
        sendBroadcast(intent);

    }

}
