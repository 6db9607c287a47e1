/*
 * RecyclerView adapter on CommonRecyclerAdapter that binds each CameraModel to a row and keeps a
 * single selection through the models' isSelected flags. Clicking a row clears every flag and sets
 * the clicked one. It then rebinds all rows and passes that model to the callback.
 */
package com.welnoto.gate.view.camera;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnoto.gate.R;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.base.adapter.ListenerWithPosition;
import com.welnoto.gate.model.CameraModel;

/**
 * One row per camera area, showing its name; the selected row is highlighted. A tap selects that
 * row and hands its camera to the callback. Type 3 (the narrow panel) uses a smaller text.
 */
public class CameraAdapter extends CommonRecyclerAdapter<CameraModel> implements ListenerWithPosition.OnClickWithPositionListener {
    private int mType;
    private OnclickCameraCallback mCallback;

    public CameraAdapter(Context context, int type, OnclickCameraCallback callback) {
        super(context, null, R.layout.layout_camera_item);
        mType = type;
        mCallback = callback;
    }

    @Override
    public void convert(CommonRecyclerHolder holder, CameraModel item) {
        if (item != null) {
            TextView name = holder.getView(R.id.tv_name);
            name.setText(item.name);
            // Type 3 gives 14sp text; every other type gives 18sp.
            name.setTextSize(mType == 3 ? 14 : 18);
            // The row highlight follows the model's flag, so the selection survives rebinding.
            holder.getView(R.id.ll_camera_item).setSelected(item.isSelected);
            holder.setOnClickListener(this, R.id.ll_camera_item);
        }
    }

    @Override
    public void onClick(View v, int position, Object holder) {
        // Clearing every flag first leaves exactly one model selected after a click.
        for (CameraModel model : mData) {
            model.isSelected = false;
        }
        CameraModel model = mData.get(position);
        model.isSelected = true;
        // Rebinds all rows because the position of the previously selected row is not tracked.
        notifyDataSetChanged();
        if (mCallback != null) {
            mCallback.callBack(model);
        }
    }

    public interface OnclickCameraCallback {
        void callBack(CameraModel model);
    }
}
