/*
 * Binds each UserInfoModel to a grid row showing a main and an auxiliary image, a name and a time,
 * with the text coloured by the alert flag. The row container uses this adapter as its click
 * listener. A click looks up the model by position in the adapter's data and passes it to the
 * OnclickAlarmCallback given at construction, which is how the hosting view learns which entry was
 * picked.
 */
package com.welnoto.gate.view.presentationview;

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

public class JinPGAlarmAdapter extends CommonRecyclerAdapter<UserInfoModel> implements ListenerWithPosition.OnClickWithPositionListener {
    private static final String TAG = "AlarmAdapter";
    private OnclickAlarmCallback mAlarmCallback;

    public JinPGAlarmAdapter(Context context, OnclickAlarmCallback callback) {
        // Passes null as the starting list, so rows come only from later data calls on the base
        // adapter; every row uses the alarm item layout.
        super(context, null, R.layout.layout_jinpg_presentation_alarm_item);
        mAlarmCallback = callback;
    }

    @Override
    public void convert(CommonRecyclerHolder holder, final UserInfoModel userInfoModel) {
        // A null entry binds nothing, so the row's views keep whatever they last showed.
        if (userInfoModel != null) {
            Log.d(TAG, "userInfoModel:" + "" + ",time:" + userInfoModel.time + ",alert:" + userInfoModel.alert + ",name:" + userInfoModel.username);
            LinearLayout llAlarmItem = holder.getView(R.id.ll_alarm_item);
            final ImageView imgMain = holder.getView(R.id.img_main);
            final ImageView imgAux = holder.getView(R.id.img_aux);
            TextView name = holder.getView(R.id.tv_name);
            TextView date = holder.getView(R.id.tv_date);
            Glide.with(mContext).load(userInfoModel.image).apply(new RequestOptions().error(R.mipmap.default_square)
                    .placeholder(R.mipmap.default_square)).into(imgMain);
            Glide.with(mContext).load(userInfoModel.aux_image).apply(new RequestOptions().error(R.mipmap.default_square)
                    .placeholder(R.mipmap.default_square)).into(imgAux);
            // Colour is set in both branches on every bind, so a reused row that held an alert
            // entry does not stay coloured when it shows a normal one.
            setTextColor(userInfoModel.alert, name, date);
            date.setText(userInfoModel.time);
            name.setText(userInfoModel.username);
            holder.setOnClickListener(this, R.id.ll_alarm_item);
        }
    }

    @Override
    public void onClick(View view, int position, Object data) {
        switch (view.getId()) {
            case R.id.ll_alarm_item:
                Log.e(TAG, "点击了第" + position + "条数据！");
                // Takes the model from the adapter's list at this position rather than from the
                // data argument, so the callback gets whatever sits at that index now.
                mAlarmCallback.callBack(mData.get(position));
                break;
        }
    }

    /**
     * Name and date always share one colour: alert entries get "#ff584c" and all others get white.
     */
    private void setTextColor(boolean alert, TextView name, TextView date) {
        if (alert) {
            date.setTextColor(Color.parseColor("#ff584c"));
            name.setTextColor(Color.parseColor("#ff584c"));
        } else {
            date.setTextColor(Color.parseColor("#ffffff"));
            name.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    interface OnclickAlarmCallback {
        void callBack(UserInfoModel userInfoModel);
    }
}
