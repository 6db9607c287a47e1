/*
 * Wheel adapter over a continuous integer range: position index shows min + index, formatted with
 * the given pattern and followed by the label. Items are TextViews, reused when the wheel passes
 * one back. Empty slots use the same style with no text.
 */
package com.welnoto.gate.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnoto.gate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Items min..max, each shown as String.format(format, value) followed by the label.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private final Context mContext;
    private final int mMinValue;
    private final int mMaxValue;
    private final String mFormat;
    /**
     * Empty by default, so items show only the formatted number.
     */
    private String mLabel = "";
    private final List<DataSetObserver> mObservers = new ArrayList<>();

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        mContext = context;
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = textView(convertView);
        // Index 0 is the minimum: with 0..59, format "%02d" and label "m", index 5 shows "05m".
        view.setText(String.format(mFormat, mMinValue + index) + mLabel);
        return view;
    }

    @Override
    public int getItemsCount() {
        // Both ends are inclusive, so 0..59 gives 60 items.
        return mMaxValue - mMinValue + 1;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = textView(convertView);
        view.setText("");
        return view;
    }

    private TextView textView(View convertView) {
        // Reuses a recycled TextView; any other kind of view is replaced by a new one.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(mContext);
        view.setGravity(Gravity.CENTER);
        // New views get centred 20sp text and 8dp of padding above and below, which adds to each
        // row's height.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setTextColor(mContext.getResources().getColor(R.color.text_color));
        int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }
}
