/*
 * View that paints a clock face with 12 ticks, plus hour, minute and second hands for the time
 * passed to setTime. It does not tick by itself: the caller must call setTime each second to move
 * the hands.
 */
package com.welnoto.gate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnoto.gate.R;

/**
 * Analog clock face showing the time last given to setTime.
 */
public class TimeView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mHour, mMinute, mSecond;

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setTime(int hour, int minute, int second) {
        mHour = hour;
        mMinute = minute;
        mSecond = second;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 4px inside half the shorter side, so the 4px rim stroke is not cut off.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - 4;
        mPaint.setColor(getResources().getColor(R.color.text_color, null));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        canvas.drawCircle(cx, cy, r, mPaint);
        for (int i = 0; i < 12; i++) {
            // Ticks run from 85% of the radius out to the rim, every 30 degrees.
            hand(canvas, cx, cy, i * 30, r * 0.85f, r);
        }
        // The hour hand moves half a degree per minute: 3:30, like 15:30, gives 3 * 30 + 15 = 105
        // degrees.
        hand(canvas, cx, cy, (mHour % 12) * 30 + mMinute / 2f, 0, r * 0.5f);
        mPaint.setStrokeWidth(3);
        // The minute hand moves a tenth of a degree per second: 15 min 30 s gives 90 + 3 = 93
        // degrees.
        hand(canvas, cx, cy, mMinute * 6 + mSecond / 10f, 0, r * 0.75f);
        mPaint.setColor(getResources().getColor(R.color.text_color_red, null));
        mPaint.setStrokeWidth(2);
        hand(canvas, cx, cy, mSecond * 6, 0, r * 0.9f);
    }

    // draws a line along the angle (degrees clockwise from 12) between the radii from and to
    private void hand(Canvas canvas, float cx, float cy, float degrees, float from, float to) {
        double a = Math.toRadians(degrees);
        // Angle 0 points up and angles grow clockwise. x uses sin and y uses minus cos because
        // screen y grows downward, so 90 degrees points right.
        float sin = (float) Math.sin(a), cos = (float) -Math.cos(a);
        canvas.drawLine(cx + sin * from, cy + cos * from, cx + sin * to, cy + cos * to, mPaint);
    }
}
