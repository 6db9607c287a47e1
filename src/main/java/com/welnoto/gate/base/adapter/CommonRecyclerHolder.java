/*
 * Row holder for CommonRecyclerAdapter that caches child views by id and offers helpers to set
 * text, skin-aware colors, visibility and click listeners on several views at once.
 */
package com.welnoto.gate.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import skin.support.content.res.SkinCompatResources;

/**
 * 通用列表项；position 由适配器在 convert 之前设置
 */
public class CommonRecyclerHolder extends RecyclerView.ViewHolder {

    public int position;
    private Context mContext;
    /**
     * Each id is looked up with findViewById once per holder; a null result is stored but reads
     * back the same as a miss, so it is looked up again next time.
     */
    private SparseArray<View> mViews = new SparseArray<>();

    public CommonRecyclerHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public void setTextViewText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
    }

    /**
     * @param colorResId 颜色资源（按当前皮肤取值）
     */
    public void setTextColor(int colorResId, int... viewIds) {
        // Resolved once through SkinCompatResources for the current skin, then applied to every
        // listed view.
        int color = SkinCompatResources.getColor(mContext, colorResId);
        for (int viewId : viewIds) {
            TextView textView = getView(viewId);
            textView.setTextColor(color);
        }
    }

    public void setViewVisible(int visibility, int... viewIds) {
        for (int viewId : viewIds) {
            getView(viewId).setVisibility(visibility);
        }
    }

    /**
     * 点击时把当时的 position 和本 holder 交给 listener
     */
    public void setOnClickListener(final ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> listener, int... viewIds) {
        for (int viewId : viewIds) {
            getView(viewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is read when the click happens, so a rebound holder reports its
                    // current row, not the row it had when the listener was set.
                    listener.onClick(v, position, CommonRecyclerHolder.this);
                }
            });
        }
    }
}
