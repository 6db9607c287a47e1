/*
 * Binds action items to rows of layout_card_settings_item, showing each item's time, message text
 * and image. mSize, fixed when the adapter is built, picks the row geometry: values 0 to 2 get a
 * larger square avatar and a wider left margin, and value 3 gets a smaller avatar and a narrower
 * margin. For any other value, convert binds nothing and the row keeps its inflated or recycled
 * content. The item list starts as null in the base class and is filled later through that class.
 */
package com.welnoto.gate.view.cardsettings;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welnoto.gate.R;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.util.TimeUtil;

public class CardSettingsAdapter extends CommonRecyclerAdapter<ActionModel.ActionItem> {
    private static final String TAG = "CardSettingsAdapter";
    private int mSize;

    public CardSettingsAdapter(Context context,  int size) {
        // The list passed here is null, so the adapter has no items until the base class is given
        // data.
        super(context, null, R.layout.layout_card_settings_item);
        mSize = size;
    }

    @Override
    public void convert(CommonRecyclerHolder holder, ActionModel.ActionItem item) {
        // A null item leaves the row as it was last bound, which can show another item's recycled
        // content.
        if (item != null) {
            switch (mSize) {
                case 0:
                case 1:
                case 2:
                    LinearLayout llLayoutParent = holder.getView(R.id.ll_layout_parent);
                    // item.ts is turned into display text by TimeUtil.mills2String.
                    holder.setTextViewText(R.id.tv_date, TimeUtil.mills2String(item.ts));
                    holder.setTextViewText(R.id.tv_message, item.mtext);

                    ImageView ivAvatar = holder.getView(R.id.iv_avatar);
                    // default_square is shown while the image loads and stays if the load fails,
                    // including when item.image is null.
                    Glide.with(mContext).load(item.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square))
                            .into(ivAvatar);
                    // The avatar's existing params are changed in place so that width and height
                    // become the same dimension, which makes it square.
                    final ViewGroup.LayoutParams avatarParams = ivAvatar.getLayoutParams();
                    avatarParams.width = (int) mContext.getResources().getDimension(R.dimen.x130_for_classbadge);
                    avatarParams.height = (int) mContext.getResources().getDimension(R.dimen.x130_for_classbadge);

                    // The parent gets new params built from the current ones with only the left
                    // margin set, and they are applied through setLayoutParams.
                    LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(llLayoutParent.getLayoutParams());
                    parentParams.leftMargin = (int) mContext.getResources().getDimension(R.dimen.x20_for_classbadge);
                    llLayoutParent.setLayoutParams(parentParams);
                    break;
                // Same binding as above, but with the smaller avatar and margin dimensions.
                case 3:
                    LinearLayout llLayoutParent02 = holder.getView(R.id.ll_layout_parent);
                    holder.setTextViewText(R.id.tv_date, TimeUtil.mills2String(item.ts));
                    holder.setTextViewText(R.id.tv_message, item.mtext);

                    ImageView ivAvatar02 = holder.getView(R.id.iv_avatar);
                    Glide.with(mContext).load(item.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square))
                            .into(ivAvatar02);
                    final ViewGroup.LayoutParams avatarParams02 = ivAvatar02.getLayoutParams();
                    avatarParams02.width = (int) mContext.getResources().getDimension(R.dimen.x120_for_classbadge);
                    avatarParams02.height = (int) mContext.getResources().getDimension(R.dimen.x120_for_classbadge);

                    LinearLayout.LayoutParams parentParams02 = new LinearLayout.LayoutParams(llLayoutParent02.getLayoutParams());
                    parentParams02.leftMargin = (int) mContext.getResources().getDimension(R.dimen.x10_for_classbadge);
                    llLayoutParent02.setLayoutParams(parentParams02);
                    break;
            }
        }
    }
}
