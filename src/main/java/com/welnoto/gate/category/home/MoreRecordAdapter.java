/*
 * Binds each ActionModel.ActionItem to a row of layout_item_dialog_record. The item's text and its
 * ts, formatted by TimeUtil, go into two TextViews, and Glide loads the item's image into the
 * avatar. Tapping the avatar passes that row's item to the MoreRecordAdapterListener given at
 * construction; with a null listener, taps do nothing.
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

public class MoreRecordAdapter extends CommonRecyclerAdapter<ActionModel.ActionItem> {
    private MoreRecordAdapterListener listener;

    public MoreRecordAdapter(Context context, MoreRecordAdapterListener listener) {
        super(context, null, R.layout.layout_item_dialog_record);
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
        // The request is tied to the application context, not the hosting screen, and the default
        // square shows both while loading and when the load fails.
        Glide.with(App.getAppContext())
                                .load(item.image)
                                .apply(new RequestOptions()
                                .placeholder(R.mipmap.default_square)
                                .error(R.mipmap.default_square))
                                .into(imageView);
        // A new listener replaces the previous one on every non-null bind, so a recycled avatar
        // view reports the item it was bound to last.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.moreCallback(item);
                }
            }
        });
    }

    interface MoreRecordAdapterListener{
        void moreCallback(ActionModel.ActionItem item);
    }
}
