/*
 * Pad version of the record list adapter. It binds each ActionModel.ActionItem to
 * layout_pad_item_dialog_record, showing its text, its ts formatted by TimeUtil, and its image in
 * the avatar. A tap on the avatar passes that item to the PadMoreRecordAdapterListener, if one was
 * supplied.
 */
package com.welnoto.gate.category.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welnoto.gate.App;
import com.welnoto.gate.R;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.util.TimeUtil;

/**
 * Pad端更多记录列表的adapter
 */

public class PadMoreRecordAdapter extends CommonRecyclerAdapter<ActionModel.ActionItem> {
    private PadMoreRecordAdapterListener listener;

    public PadMoreRecordAdapter(Context context, PadMoreRecordAdapterListener listener) {
        super(context, null, R.layout.layout_pad_item_dialog_record);
        this.listener = listener;
    }

    @Override
    public void convert(CommonRecyclerHolder holder, ActionModel.ActionItem item) {
        // A null item leaves the row's views and its click listener as they were.
        if (item == null) {
            return;
        }
        holder.setTextViewText(R.id.tv_action, item.mtext);
        holder.setTextViewText(R.id.tv_time, TimeUtil.mills2StringIschool(item.ts));
        final ImageView imageView = holder.getView(R.id.iv_avatar);
        // Loading through the application context means the request is not cancelled along with
        // the hosting screen, and a failed load shows the same default square as the placeholder.
        Glide.with(App.getAppContext())
                                .load(item.image)
                                .apply(new RequestOptions()
                                .placeholder(R.mipmap.default_square)
                                .error(R.mipmap.default_square))
                                .into(imageView);
        // The listener is replaced on each non-null bind, so a recycled row reports its newest
        // item rather than an earlier one.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.moreCallback(item);
                }
            }
        });
    }

    interface PadMoreRecordAdapterListener {
        void moreCallback(ActionModel.ActionItem item);
    }
}
