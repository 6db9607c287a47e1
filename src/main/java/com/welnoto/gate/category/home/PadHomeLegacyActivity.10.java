package com.welnoto.gate.category.home;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welnoto.gate.App;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.base.PadBaseTopActivity;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.ListEmptyView;
import com.welnoto.gate.view.padalarm.PadAlarmView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class PadHomeLegacyActivity extends PadBaseTopActivity implements HomeContract.View, PadAlarmView.AlarmViewMoreListener, PadMoreRecordAdapter.PadMoreRecordAdapterListener {

    private boolean hasGate = false;

    /**
     * Outer list with one card per gate. Each card holds a nested list of recent passers and, for
     * gated items, the mode buttons.
     */
    private class GateAdapter extends CommonRecyclerAdapter<GateInfoModel.GateInfoItem> {

        ArrayMap<Integer, Integer> map = new ArrayMap<>();

        public GateAdapter(Context mContext) {
            super(mContext, null, R.layout.layout_pad_item_gate);
        }


        @Override
        public void convert(CommonRecyclerHolder holder, GateInfoModel.GateInfoItem item) {
            if (item == null) {
                return;
            }
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
            LinearLayout open = (LinearLayout) holder.getView(R.id.ll_open);
            LinearLayout close = (LinearLayout) holder.getView(R.id.ll_close);
            LinearLayout twoDire = (LinearLayout) holder.getView(R.id.ll_two_dire);
            LinearLayout inSchool = (LinearLayout) holder.getView(R.id.ll_in);
            LinearLayout outSchool = (LinearLayout) holder.getView(R.id.ll_out);
            LinearLayout auto = (LinearLayout) holder.getView(R.id.ll_auto);
            TextView tvHead = (TextView) holder.getView(R.id.tv_gate_name);
            // A new layout manager and adapter are made on every bind, so the nested list always
            // reflects the current item.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            GateHeadAdapter adapter = new GateHeadAdapter(mContext);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Log.e("PadHomeLegacyActivity", "onScrollStateChanged");
                    // Runs on every scroll state change, including when scrolling stops.
                    startBackTask(recyclerView, null);
                }
            });


            adapter.setData(item.mUserInfoModels);
            // One adapter and one list are kept per tunnel_id. A later bind with the same
            // tunnel_id replaces the earlier entry.
            mGateHeadAdapterLongSparseArray.put(item.tunnel_id, adapter);
            mRecyclerViewLongSparseArray.put(item.tunnel_id, recyclerView);
            ListEmptyView emptyView = (ListEmptyView) holder.getView(R.id.emptyView);
            // A null list and an empty list both get the empty view with its "no more data" text.
            if (item.mUserInfoModels == null || item.mUserInfoModels.size() == 0) {
                emptyView.setEmptyViewType(3);
                emptyView.setEmptyText("暂时没有更多数据");
            } else {
                emptyView.setEmptyViewType(0);
                emptyView.setVisibility(View.GONE);
            }
            // Without a gate, the control buttons are hidden and the mode shows only in the title.
            // The return skips attaching any click listeners.
            if (!item.hasGate) {
                TextView tvGateName = (TextView) holder.getView(R.id.tv_gate_name);
                holder.setViewVisible(View.GONE, R.id.ll_gate_btn);
                // The status goes in as status - 1, so 1 to 6 map to cases 0 to 5: normally open,
                // entry, two-way, exit, normally closed, auto. Any other value leaves the title as
                // it was.
                setNoGateStatus(item.status - 1, tvGateName, holder);
                return;
            }
            // The auto button is shown only for gates with time-based direction.
            if (item.timebasedDirect) {
                auto.setVisibility(View.VISIBLE);
            } else {
                auto.setVisibility(View.GONE);
            }
            // Keeps the zero-based status for each position, and only for items that have a gate.
            map.put(holder.position, item.status - 1);
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each mode button saves the old status before overwriting it, so setStatusNew
                    // receives both. The codes are 1 open, 2 entry, 3 two-way, 4 exit, 5 close, 6
                    // auto.
                    int status = item.status;
                    item.status = 1;
                    setStatusNew(item, status, open, close, twoDire, inSchool, outSchool, auto, tvHead, holder, true, false);
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = item.status;
                    item.status = 5;
                    setStatusNew(item, status, open, close, twoDire, inSchool, outSchool, auto, tvHead, holder, true, false);
                }
            });
            twoDire.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int status = item.status;
                    item.status = 3;
                    setStatusNew(item, status, open, close, twoDire, inSchool, outSchool, auto, tvHead, holder, true, false);
                }
            });

            inSchool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = item.status;
                    item.status = 2;
                    setStatusNew(item, status, open, close, twoDire, inSchool, outSchool, auto, tvHead, holder, true, false);
                }
            });
            outSchool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = item.status;
                    item.status = 4;

                    setStatusNew(item, status, open, close, twoDire, inSchool, outSchool, auto, tvHead, holder, true, false);
                }
            });

            auto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = item.status;
                    item.status = 6;

                    setStatusNew(item, status, open, close, twoDire, inSchool, outSchool, auto, tvHead, holder, true, false);
                }
            });

            tvHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the gate title jumps its nested list back to the newest entry at
                    // position 0.
                    recyclerView.scrollToPosition(0);
                }
            });
            // First render of the current status, with 0 as the previous status and both flags
            // false, unlike a user click.
            setStatusNew(item, 0, open, close, twoDire, inSchool, outSchool, auto, tvHead, holder, false, false);
        }

        /**
         * Takes the zero-based mode and appends its label to the gate name, in two lines and a
         * mode colour. Normally closed and auto share one colour. An empty name leaves the title
         * untouched.
         */
        private void setNoGateStatus(int item, TextView view, CommonRecyclerHolder holder) {
            switch (item) {
                case 0:
                    if (mData.get(holder.position) != null) {
                        if (!TextUtils.isEmpty(mData.get(holder.position).name)) {
                            view.setText(mData.get(holder.position).name + "(常开)");
                            setLines(view, 2, mData.get(holder.position).name + "(常开)");
                            view.setTextColor(getResources().getColor(R.color.gate_status_leave_often));
                        }
                    }
                    break;
                case 1:
                    if (mData.get(holder.position) != null) {
                        if (!TextUtils.isEmpty(mData.get(holder.position).name)) {
                            view.setText(mData.get(holder.position).name + "(进校)");
                            setLines(view, 2, mData.get(holder.position).name + "(进校)");
                            view.setTextColor(getResources().getColor(R.color.gate_status_leave));
                        }
                    }
                    break;
                case 2:
                    if (mData.get(holder.position) != null) {
                        if (!TextUtils.isEmpty(mData.get(holder.position).name)) {
                            view.setText(mData.get(holder.position).name + "(双向)");
                            setLines(view, 2, mData.get(holder.position).name + "(双向)");
                            view.setTextColor(getResources().getColor(R.color.gate_status_close));
                        }
                    }
                    break;
                case 3:
                    if (mData.get(holder.position) != null) {
                        if (!TextUtils.isEmpty(mData.get(holder.position).name)) {
                            view.setText(mData.get(holder.position).name + "(离校)");
                            setLines(view, 2, mData.get(holder.position).name + "(离校)");
                            view.setTextColor(getResources().getColor(R.color.gate_status_enter));
                        }
                    }
                    break;
                case 4:
                    if (mData.get(holder.position) != null) {
                        if (!TextUtils.isEmpty(mData.get(holder.position).name)) {
                            view.setText(mData.get(holder.position).name + "(常闭)");
                            setLines(view, 2, mData.get(holder.position).name + "(常闭)");
                            view.setTextColor(getResources().getColor(R.color.gate_status_enter_often));
                        }
                    }
                    break;
                case 5:
                    if (mData.get(holder.position) != null) {
                        if (!TextUtils.isEmpty(mData.get(holder.position).name)) {
                            view.setText(mData.get(holder.position).name + "(自动)");
                            setLines(view, 2, mData.get(holder.position).name + "(自动)");
                            view.setTextColor(getResources().getColor(R.color.gate_status_enter_often));
                        }
                    }
                    break;
            }
        }


    }


    /**
     * Nested list of passers for one gate, with avatars, class, contact and message, plus buttons
     * to let one person through in or out.
     */
    private class GateHeadAdapter extends CommonRecyclerAdapter<UserInfoModel> {
        /**
         * True means the next entry/exit press is the first of a pair.
         */
        boolean isDouble = true;

        public GateHeadAdapter(Context mContext) {
            super(mContext, null, R.layout.layout_pad_item_gate_head);
        }


        @Override
        public void convert(final CommonRecyclerHolder holder, final UserInfoModel model) {
            if (model == null) {
                return;
            }
            ImageView ivAvatar = (ImageView) holder.getView(R.id.iv_avatar);
            ImageView ivAvatarParent = (ImageView) holder.getView(R.id.iv_avatar_parent);
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            TextView tvClass = (TextView) holder.getView(R.id.tv_class);
            TextView tvContact = (TextView) holder.getView(R.id.tv_contact);
            TextView tvMessage = (TextView) holder.getView(R.id.tv_message);

            Log.e("PadHomeLegacyActivity", "image:" + model.image);
            // Each avatar is hidden when its URL is empty. Otherwise it loads with the same square
            // default as placeholder and error image.
            if (!TextUtils.isEmpty(model.image)) {
                ivAvatar.setVisibility(View.VISIBLE);
                Glide.with(App.getInstance()).load(model.image).apply(new RequestOptions()
                        .error(com.welnoto.gate.R.mipmap.default_square)
                        .placeholder(com.welnoto.gate.R.mipmap.default_square)).into(ivAvatar);
            } else {
                ivAvatar.setVisibility(View.GONE);

            }
            if (!TextUtils.isEmpty(model.aux_image)) {
                ivAvatarParent.setVisibility(View.VISIBLE);
                Glide.with(App.getInstance()).load(model.aux_image).apply(new RequestOptions()
                        .error(com.welnoto.gate.R.mipmap.default_square)
                        .placeholder(com.welnoto.gate.R.mipmap.default_square)).into(ivAvatarParent);
            } else {
                ivAvatarParent.setVisibility(View.GONE);
            }


            tvName.setText(model.username);
            tvClass.setText("班级：" + model.group);
            tvContact.setText("联系人：" + model.contact);
            tvMessage.setText(model.message);

            // Records flagged as alert are drawn in red across all four text fields.
            if (!model.alert) {
                holder.setTextColor(R.color.text_color, R.id.tv_name, R.id.tv_class, R.id.tv_contact, R.id.tv_message);
            } else {
                holder.setTextColor(R.color.text_color_red_ff584c, R.id.tv_name, R.id.tv_class, R.id.tv_contact, R.id.tv_message);
            }


            ivAvatarParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionModel.ActionItem data = new ActionModel.ActionItem();
                    data.uid = model.uid;
                    data.image = model.aux_image;
                    data.mtext = model.message;
                    // A zero timestamp is passed in the item, and the record time goes to the
                    // dialog separately.
                    data.ts = 0;
                    showMroeDialogBigImg(data, model.time);
                }
            });

            ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionModel.ActionItem data = new ActionModel.ActionItem();
                    data.uid = model.uid;
                    data.image = model.image;
                    data.mtext = model.message;
                    data.ts = 0;
                    showMroeDialogBigImg(data, model.time);
                }
            });


            holder.getView(R.id.btn_pass).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("PadHomeLegacyActivity", "进校 id:" + mData.get(holder.position).tunnel_id);
                    // "entry" and "exit" are the direction strings sent to openGate and matched
                    // again in onNext for the toast text.
                    openGateNew(holder, "entry");
                }
            });

            holder.getView(R.id.btn_pass_out).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("PadHomeLegacyActivity", "出校 id:" + mData.get(holder.position).tunnel_id);
                    openGateNew(holder, "exit");
                }
            });
        }

        // Opens the gate once only when the button is pressed twice within 350 ms
        private void openGateNew(final CommonRecyclerHolder holder, String dir) {
            // Presses come in pairs. The first press only stamps startTime, and the second
            // decides. For example, presses at 1000 ms and 1300 ms give 300 ≤ 350, so the gate
            // opens. Presses at 1000 ms and 1400 ms give 400, so nothing is sent, and the next
            // press starts a new pair.
            if (isDouble) {
                startTime = System.currentTimeMillis();
                isDouble = false;
                return;
            }
            endTime = System.currentTimeMillis();
            // Re-armed before the time check, so a slow second press is dropped and not taken as
            // the first press of a new pair.
            isDouble = true;
            // The bound is inclusive, so exactly 350 ms still opens. The direction of the second
            // press is used, even when the first press was on the other button.
            if ((endTime - startTime) <= 350) {
                AppService.getInstance().openGate(mData.get(holder.position).tunnel_id, dir)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // The loading indicator is shown only once the request is
                                // subscribed, and cleared in onError or onComplete. onNext leaves
                                // it up.
                                showLoading();
                            }
                        }).subscribe(new Observer<LslResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LslResponse lslResponse) {

                        SyslogUtil.logI("闸机单次放行成功！方向：" + dir);
                        if ("entry".equalsIgnoreCase(dir)) {
                            ToastUtil.show("闸机单次放行成功！方向：进校");
                        } else if ("exit".equalsIgnoreCase(dir)) {
                            ToastUtil.show("闸机单次放行成功！方向：出校");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("闸机单次放行失败！" + e.getMessage());
                        SyslogUtil.logE("闸机单次放行失败！" + e.getMessage());
                        Log.e("PadHomeLegacyActivity", "onError: 闸机单次放行失败！" + e.getMessage());
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoading();

                    }
                });


            }
        }
    }

    /**
     * These timestamps belong to the activity and are shared by every GateHeadAdapter, while
     * isDouble is kept per adapter.
     */
    long endTime = 0;
    long startTime = 0;

    /**
     * Lookups from tunnel_id to the nested adapter and list filled in GateAdapter.convert, with
     * the latest bind winning.
     */
    LongSparseArray<GateHeadAdapter> mGateHeadAdapterLongSparseArray = new LongSparseArray<>();
    LongSparseArray<RecyclerView> mRecyclerViewLongSparseArray = new LongSparseArray<>();
    private byte[] name = new byte[32];
    int i = 0;

}
