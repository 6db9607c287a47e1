/*
 * Binds alarm records into grid cells: each cell loads the record's image through Glide, shows
 * name and time, and colours both texts by the alert flag. Taps on the cell container come back to
 * onClick with the adapter position, which looks up the record and passes it to the
 * OnclickAlarmCallback given at construction.
 */
package com.welnoto.gate.view.padalarm;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welnoto.gate.R;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.base.adapter.ListenerWithPosition;
import com.welnoto.gate.model.UserInfoModel;

/**
 * @Description 告警记录
 */
public class PadAlarmAdapter extends CommonRecyclerAdapter<UserInfoModel> implements ListenerWithPosition.OnClickWithPositionListener {
    private static final String TAG = "AlarmAdapter";
    /**
     * Receives the record behind each tapped cell.
     */
    private OnclickAlarmCallback mAlarmCallback;

    public PadAlarmAdapter(Context context, OnclickAlarmCallback alarmCallback) {
        super(context, null, R.layout.layout_pad_alarm_item);
        mAlarmCallback = alarmCallback;
    }

    @Override
    public void convert(CommonRecyclerHolder holder, final UserInfoModel userInfoModel) {
        if (userInfoModel != null) {
            // 记录报警的用户信息
            Log.d(TAG, "userInfoModel:,time:" + userInfoModel.time + ",alert:" + userInfoModel.alert + ",name:" + userInfoModel.username);

            LinearLayout layout = holder.getView(R.id.ll_alarm_item);
            ImageView img = holder.getView(R.id.img_small);
            TextView name = holder.getView(R.id.tv_name);
            TextView time = holder.getView(R.id.tv_date);

            // Glide shows default_square while loading and when loading fails.
            Glide.with(mContext)
                    .load(userInfoModel.image)
                    .apply(new RequestOptions()
                            .error(R.mipmap.default_square)
                            .placeholder(R.mipmap.default_square))
                    .into(img);
            // Colour is set on every bind because cells are recycled; without it a reused cell
            // could keep the previous record's alert colour.
            setTextColor(userInfoModel.alert, name, time);
            time.setText(userInfoModel.time);
            name.setText(userInfoModel.username);
            // The adapter itself is the listener, so clicks arrive in onClick along with the item
            // position.
            holder.setOnClickListener(this, R.id.ll_alarm_item);
        }
    }

    @Override
    public void onClick(View v, int position, Object obj) {
        if (v.getId() == R.id.ll_alarm_item) {
            Log.e(TAG, "点击了第" + position + "条数据！");
            // Looks up the record by adapter position in the base class's mData list and forwards
            // it to the callback.
            mAlarmCallback.callBack(mData.get(position));
        }
    }

    /**
     * Alert rows get #ff584c on both texts and other rows get #ffffff.
     */
    private void setTextColor(boolean isAlarm, TextView name, TextView time) {
        if (isAlarm) {
            time.setTextColor(Color.parseColor("#ff584c"));
            name.setTextColor(Color.parseColor("#ff584c"));
        } else {
            time.setTextColor(Color.parseColor("#ffffff"));
            name.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    interface OnclickAlarmCallback {
        void callBack(UserInfoModel userInfoModel);
    }
}
