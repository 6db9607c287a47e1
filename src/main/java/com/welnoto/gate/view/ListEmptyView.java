/*
 * Centred LinearLayout holding one TextView whose text, colour and visibility follow the type code
 * given to setEmptyViewType. The empty and error texts start from string resources and can be
 * replaced. A replacement text shows at once only when its type is the current one.
 */
package com.welnoto.gate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.gate.R;

/**
 * Stands in for a list that has nothing to show. Type 0 (and 8) hides it, 2 shows the error text
 * (the host sets a click listener on this view to retry), 3 shows the empty text.
 */
public class ListEmptyView extends LinearLayout {

    private int mType;
    private String mEmptyText;
    private String mErrorText;
    private final TextView mText;

    public ListEmptyView(Context context) {
        this(context, null);
    }

    public ListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mEmptyText = context.getString(R.string.no_data);
        mErrorText = context.getString(R.string.views_load_failed);
        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(mText);
        // Set to type 0 on construction, so the view starts hidden until a caller picks 2 or 3.
        setEmptyViewType(0);
    }

    public void setEmptyViewType(int type) {
        mType = type;
        // Error state: the error text in red.
        if (type == 2) {
            mText.setText(mErrorText);
            mText.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
            setVisibility(VISIBLE);
        } else if (type == 3) {
            mText.setText(mEmptyText);
            mText.setTextColor(getResources().getColor(R.color.text_11));
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public int getEmptyViewType() {
        return mType;
    }

    public void setEmptyText(String text) {
        mEmptyText = text;
        // If type 3 is not current, the new text is only stored and appears the next time type 3
        // is set.
        if (mType == 3) mText.setText(text);
    }

    public void setErrorText(String text) {
        mErrorText = text;
        // Same rule as setEmptyText, for type 2.
        if (mType == 2) mText.setText(text);
    }
}
