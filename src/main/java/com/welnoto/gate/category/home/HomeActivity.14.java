package com.welnoto.gate.category.home;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.GateParameter;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.BubbleSeekBar;
import com.welnoto.gate.view.ListEmptyView;
import com.welnoto.gate.view.SkinCompatBubbleSeekBar;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Home screen listing the gate channels. It also serves as the listener for the callbacks it
 * implements, including the serial port.
 */
public class HomeActivity extends BaseTopActivity implements HomeContract.View, CameraView.ReloadCameraListListener, AlarmView.AlarmViewMoreListener, AttendView.AttendViewListener,
        MoreRecordAdapter.MoreRecordAdapterListener, CardSettingsView.CardSettingsListener ,LeaveAdapter.LeaveDetailListener, SerialPortListener {
    private boolean hasGate = false;

    /**
     * startTime and endTime belong to the activity, not to a row. The two-tap timing is therefore
     * shared by every gate row and by both the entry and exit buttons, and the second tap decides
     * which gate opens and in which direction.
     */
    long startTime = 0;
    long endTime = 0;


    /**
     * Both arrays are keyed by tunnel_id and refilled on each bind. Binding another row with the
     * same tunnel_id replaces the earlier adapter and list view.
     */
    LongSparseArray<GateHeadAdapter> mGateHeadAdapterLongSparseArray = new LongSparseArray<>();
    LongSparseArray<RecyclerView> mRecyclerViewLongSparseArray = new LongSparseArray<>();

    private byte[] name = new byte[32];

    int i = 0;

    /**
     * Binds one row per gate channel, each with its own nested list built from mUserInfoModels
     * and, when a gate is present, a mode bar and pass buttons.
     */
    private class GateAdapter extends CommonRecyclerAdapter<GateInfoModel.GateInfoItem> {
        ArrayMap<Integer, Integer> map = new ArrayMap<>();

        /**
         * True means the next tap starts a new pair; false means one tap is waiting for its
         * partner. There is one flag for the whole adapter, so it spans all rows.
         */
        boolean isDouble = true;

        @Override
        public void convert(CommonRecyclerHolder holder, GateInfoModel.GateInfoItem item) {
            // A null item returns before any view is touched, so the holder keeps what it showed
            // before.
            if (item == null) return;
            LinearLayout llItem = holder.getView(R.id.ll_item_gate);

            LinearLayout btnPass = holder.getView(R.id.btn_pass);
            LinearLayout btnPassOut = holder.getView(R.id.btn_pass_out);
            TextView tvIn = holder.getView(R.id.tv_in);
            TextView tvOut = holder.getView(R.id.tv_out);
            ImageView imgIn = holder.getView(R.id.img_in);
            ImageView imgOut = holder.getView(R.id.img_out);
            SkinCompatBubbleSeekBar mSeekBar = holder.getView(R.id.seekBar_new);
            TextView mTvStatus0 = holder.getView(R.id.tv_status0_new);
            TextView mTvStatus1 = holder.getView(R.id.tv_status1_new);
            TextView mTvStatus2 = holder.getView(R.id.tv_status2_new);
            TextView mTvStatus3 = holder.getView(R.id.tv_status3_new);
            TextView mTvStatus4 = holder.getView(R.id.tv_status4_new);
            TextView mTvStatus5 = holder.getView(R.id.tv_status5_new);
            ListEmptyView emptyView = holder.getView(R.id.emptyView);
            GateParameter parameter = new GateParameter(llItem, btnPass, btnPassOut, tvIn, tvOut, imgIn, imgOut,
                    mTvStatus0, mTvStatus1, mTvStatus2, mTvStatus3,mTvStatus4, mTvStatus5, emptyView);
            RecyclerView recyclerView = holder.getView(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            GateHeadAdapter adapter = new GateHeadAdapter(mContext, mSeekBar, parameter);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Log.e("HomeActivity", "onScrollStateChanged");
                    // This runs on every scroll state change (dragging, settling and idle), not
                    // only when scrolling stops.
                    startBackTask(recyclerView, null);
                }
            });
            adapter.setData(item.mUserInfoModels);
            mGateHeadAdapterLongSparseArray.put(item.tunnel_id, adapter);
            mRecyclerViewLongSparseArray.put(item.tunnel_id, recyclerView);
            // A null or empty list shows the placeholder with empty type 3 and its no-more-data
            // text.
            if (item.mUserInfoModels == null || item.mUserInfoModels.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setEmptyViewType(3);
                emptyView.setEmptyText("暂时没有更多数据");
            } else {
                emptyView.setVisibility(View.GONE);
            }

            if (item.hasGate) {
                RelativeLayout rlOld = holder.getView(R.id.rl_old);
                rlOld.setVisibility(View.GONE);
                // Time-based direction adds a sixth mode. Max 5 with 5 sections gives stops 0 to 5
                // and shows the sixth label; otherwise the stops run 0 to 4 and that label is
                // hidden.
                if (item.timebasedDirect) {
                    mTvStatus5.setVisibility(View.VISIBLE);
                    mSeekBar.setMax(5.0f);
                    mSeekBar.setSectionCount(5);
                } else {
                    mTvStatus5.setVisibility(View.GONE);
                    mSeekBar.setMax(4.0f);
                    mSeekBar.setSectionCount(4);
                }
                TextView tvHead = holder.getView(R.id.tv_gate_name);
                mSeekBar.setRotation(90);
                // status is 1-based and the bar is 0-based, so status 3 puts the thumb on stop 2.
                mSeekBar.setProgress(item.status - 1);
                map.put(holder.position, item.status - 1);
                mSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

                    }


                    @Override
                    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

                        // True marks a change the user made by releasing the thumb; the call made
                        // while binding passes false.
                        setStatusNew(progress, mSeekBar, mTvStatus0, mTvStatus1, mTvStatus2, mTvStatus3, mTvStatus4, mTvStatus5, tvHead, holder, true);
                    }

                    @Override
                    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

                    }
                });
                btnPass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGateNew(holder, "entry");
                    }
                });
                btnPassOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGateNew(holder, "exit");

                    }
                });
                tvHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerView.scrollToPosition(0);
                    }
                });
                // Renders the labels for the stored status without counting it as a user change.
                setStatusNew(item.status - 1, mSeekBar, mTvStatus0, mTvStatus1, mTvStatus2, mTvStatus3, mTvStatus4, mTvStatus5, tvHead, holder, false);
            } else {
                TextView tvHead = holder.getView(R.id.tv_gate_name);
                RelativeLayout rlNew = holder.getView(R.id.rl_new);
                rlNew.setVisibility(View.GONE);
                RelativeLayout rlOld = holder.getView(R.id.rl_old);
                rlOld.setVisibility(View.GONE);
                holder.setViewVisible(View.GONE, R.id.btn_pass);
                holder.setViewVisible(View.GONE, R.id.btn_pass_out);
                holder.setViewVisible(View.GONE, R.id.tv_switch);
                // Same 1-based shift as the bar: status 1 shows "(常开)" and status 6 shows "(自动)".
                setNoGateStatus(item.status - 1, tvHead, holder);

            }
        }

        /**
         * Single-pass call keyed by id with a numeric direction: 1 is entry and any other value is
         * exit.
         */
        private void openGate(CommonRecyclerHolder holder, int dir) {


            // The gate opens only on a second tap within 350 ms of the first
            if (isDouble) {
                startTime = System.currentTimeMillis();
                isDouble = false;
                return;
            } else {
                endTime = System.currentTimeMillis();
                isDouble = true;
            }
            // With taps at 0, 500 and 600 ms, the first pair fails this test and the tap at 600
            // starts a new pair. Only a fourth tap before 950 ms then opens the gate.
            if (endTime - startTime <= 350) {

                AppService.getInstance().openGateOnce(mData.get(holder.position).id, dir)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // Loading is shown on subscribe and hidden only by onError or
                                // onComplete.
                                showLoading();
                            }
                        })
                        .subscribe(new Observer<LslResponse<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(LslResponse<String> stringLslResponse) {
                                SyslogUtil.logI("闸机单次放行成功！方向：" + (dir == 1 ? "进" : "出"));
                                // The "00" prefix is fixed and the position is shown 1-based, so
                                // position 0 shows as 001 and position 11 as 0012.
                                ToastUtil.show(String.format("00%s号闸机单次放行成功！方向：%s", (holder.position + 1), (dir == 1 ? "进" : "出")));
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.show("闸机单次放行失败！" + e.getMessage());
                                SyslogUtil.logE("闸机单次放行失败！" + e.getMessage());
                                Log.e("HomeActivity", "onError: 闸机单次放行失败！" + e.getMessage());
                                dismissLoading();
                            }

                            @Override
                            public void onComplete() {
                                dismissLoading();
                            }
                        });
            }

        }

        /**
         * Same two-tap rule as openGate, but keyed by tunnel_id, with the direction given as
         * "entry" or "exit".
         */
        private void openGateNew(CommonRecyclerHolder holder, String dir) {


            // The gate opens only on a second tap within 350 ms of the first
            if (isDouble) {
                startTime = System.currentTimeMillis();
                isDouble = false;
                return;
            } else {
                endTime = System.currentTimeMillis();
                isDouble = true;
            }
            if (endTime - startTime <= 350) {

                AppService.getInstance().openGate(mData.get(holder.position).tunnel_id, dir)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showLoading();
                            }
                        })
                        .subscribe(new Observer<LslResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(LslResponse response) {
                                SyslogUtil.logI("闸机单次放行成功！方向：" + dir);
                                // The direction is compared case-insensitively. Any other value is
                                // still logged as a success but shows no toast.
                                if ("entry".equalsIgnoreCase(dir)) {
                                    ToastUtil.show(String.format("%s闸机单次放行成功！方向：进校", mData.get(holder.position).name));
                                } else if ("exit".equalsIgnoreCase(dir)) {
                                    ToastUtil.show(String.format("%s闸机单次放行成功！方向：出校", mData.get(holder.position).name));
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.show("闸机单次放行失败！" + e.getMessage());
                                SyslogUtil.logE("闸机单次放行失败！" + e.getMessage());
                                Log.e("HomeActivity", "onError: 闸机单次放行失败！" + e.getMessage());
                                dismissLoading();
                            }

                            @Override
                            public void onComplete() {
                                dismissLoading();
                            }
                        });
            }

        }

        /**
         * Shows the gate name with its channel mode for a row without a gate.
         *
         * @param status   mode index, from 0 to 5
         * @param textView the gate name view
         */
        private void setNoGateStatus(int status, TextView textView, CommonRecyclerHolder holder) {
            // Values outside 0 to 5, a null item or an empty name leave the view's text as it was.
            switch (status) {
                case 0:
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String str = mData.get(holder.position).name + "(常开)";
                        textView.setText(str);
                        setLines(textView, 2, str);
                    }

                    break;
                case 1:
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String str = mData.get(holder.position).name + "(进校)";
                        textView.setText(str);
                        setLines(textView, 2, str);

                    }
                    break;
                case 2:
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String str = mData.get(holder.position).name + "(双向)";
                        textView.setText(str);
                        setLines(textView, 2, str);

                    }
                    break;
                case 3:
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String str = mData.get(holder.position).name + "(离校)";
                        textView.setText(str);
                        setLines(textView, 2, str);

                    }
                    break;
                case 4:
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String str = mData.get(holder.position).name + "(常闭)";
                        textView.setText(str);
                        setLines(textView, 2, str);

                    }
                    break;
                case 5:
                    if (mData.get(holder.position) != null && !TextUtils.isEmpty(mData.get(holder.position).name)) {
                        String str = mData.get(holder.position).name + "(自动)";
                        textView.setText(str);
                        setLines(textView, 2, str);

                    }
                    break;
            }
        }

    }

}
