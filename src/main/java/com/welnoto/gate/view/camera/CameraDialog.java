/*
 * Dialog that lists the given cameras through CameraAdapter and plays the chosen camera's url in a
 * VideoView. List clicks come back through callBack, which sets the area title and starts
 * playback. onCreate selects and plays the first camera, and onStop stops playback.
 */
package com.welnoto.gate.view.camera;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.gate.R;
import com.welnoto.gate.model.CameraModel;
import com.welnoto.gate.view.WrapContentLinearLayoutManager;

import java.util.List;

/**
 * Camera picker: the camera list on the left, the chosen camera playing on the right. The first
 * camera plays when the dialog opens.
 */
public class CameraDialog extends Dialog implements CameraAdapter.OnclickCameraCallback {
    private final List<CameraModel> mList;
    private VideoView mVideo;
    private TextView mArea;

    public CameraDialog(Context context, List<CameraModel> list) {
        super(context, R.style.DialogNoBg);
        // The list is kept as given; onCreate marks its first model as selected.
        mList = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_camera_dialog);
        mVideo = findViewById(R.id.video);
        mArea = findViewById(R.id.tv_area);
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        // Type 0 selects the 18sp row text.
        CameraAdapter adapter = new CameraAdapter(getContext(), 0, this);
        recycler.setAdapter(adapter);
        adapter.setData(mList);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // An empty or null list shows the no-data text and starts no video.
        if (mList != null && mList.size() > 0) {
            // Setting the flag highlights the first row as the one playing.
            mList.get(0).isSelected = true;
            callBack(mList.get(0));
        } else {
            mArea.setText(R.string.no_data);
        }
    }

    @Override
    public void callBack(CameraModel model) {
        mArea.setText(model.name);
        // With an empty url, only the title changes.
        if (!TextUtils.isEmpty(model.url)) {
            mVideo.setVideoURI(Uri.parse(model.url));
            mVideo.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the player when the dialog stops, so the stream does not keep running while
        // hidden.
        mVideo.stopPlayback();
    }
}
