/*
 * Custom View that maps a float progress between mMin and mMax onto a horizontal track, draws it
 * and updates it from touches. The range, sections and colours come from XML attributes or
 * setters. onDraw and onTouchEvent use the same left and right track ends, so drawing and touch
 * positions agree. A drag reports each move through onProgressChanged. Release or cancel snaps to
 * a section, then calls getProgressOnActionUp and getProgressOnFinally in that order.
 */
package com.welnoto.gate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnoto.gate.R;

/**
 * Horizontal seek bar split into sections: the part left of the thumb is drawn in the second-track
 * colour, the rest in the track colour, with a mark at each section. Dragging moves the thumb;
 * on release it snaps to the nearest section.
 */
public class BubbleSeekBar extends View {

    private float mMin;
    private float mMax;
    /**
     * Clamped by setProgress and by touch handling; setMax only lowers it to the new max.
     */
    private float mProgress;
    private int mSectionCount;
    private int mTrackColor;
    private int mSecondTrackColor;
    private int mThumbColor;
    private float mTrackSize;
    private float mThumbRadius;
    /**
     * True from a press until its release or cancel; while true, onDraw enlarges the thumb.
     */
    private boolean isDragging;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangedListener mListener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar, defStyleAttr, 0);
        mMin = a.getFloat(R.styleable.BubbleSeekBar_bsb_min, 0f);
        mMax = a.getFloat(R.styleable.BubbleSeekBar_bsb_max, 100f);
        mProgress = a.getFloat(R.styleable.BubbleSeekBar_bsb_progress, mMin);
        mSectionCount = a.getInteger(R.styleable.BubbleSeekBar_bsb_section_count, 10);
        mTrackColor = a.getColor(R.styleable.BubbleSeekBar_bsb_track_color, Color.GRAY);
        mSecondTrackColor = a.getColor(R.styleable.BubbleSeekBar_bsb_second_track_color, Color.BLUE);
        // The thumb colour defaults to the second-track colour, so a bar with no styling uses one
        // accent colour.
        mThumbColor = a.getColor(R.styleable.BubbleSeekBar_bsb_thumb_color, mSecondTrackColor);
        mTrackSize = a.getDimension(R.styleable.BubbleSeekBar_bsb_second_track_size, 4 * dp);
        mThumbRadius = a.getDimension(R.styleable.BubbleSeekBar_bsb_thumb_radius, 10 * dp);
        a.recycle();
    }

    public void setMax(float max) {
        mMax = max;
        // Only caps the progress: a progress already below the new max stays where it is, and the
        // listener is not told.
        mProgress = Math.min(mProgress, mMax);
        invalidate();
    }

    public void setSectionCount(int count) {
        mSectionCount = count;
        invalidate();
    }

    public void setProgress(float progress) {
        // Changes made in code are clamped to the range and are not reported to the listener.
        mProgress = Math.max(mMin, Math.min(mMax, progress));
        invalidate();
    }

    public void setTrackColor(int color) {
        mTrackColor = color;
        invalidate();
    }

    public void setSecondTrackColor(int color) {
        mSecondTrackColor = color;
        invalidate();
    }

    public void setThumbColor(int color) {
        mThumbColor = color;
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 20 thumb radii wide and one thumb diameter tall, plus padding.
        // resolveSize lets an exact or at-most size from the parent win.
        int w = resolveSize((int) (mThumbRadius * 20) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) (mThumbRadius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    private float left() {
        // The track ends are inset by the thumb radius, so a thumb at min or max is drawn fully
        // inside the padding.
        return getPaddingLeft() + mThumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float xOf(float progress) {
        // Linear map from progress to x: with range 0..100, left 10 and right 410, progress 25
        // sits at 10 + 400 * 0.25 = 110.
        return left() + (right() - left()) * (progress - mMin) / (mMax - mMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Vertical centre of the content area, between the top and bottom padding.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float thumbX = xOf(mProgress);
        mPaint.setStrokeWidth(mTrackSize);
        mPaint.setColor(mTrackColor);
        // The unfilled part (thumb to right end) and the filled part (left end to thumb) share one
        // Paint; only the colour changes.
        canvas.drawLine(thumbX, cy, right(), cy, mPaint);
        mPaint.setColor(mSecondTrackColor);
        canvas.drawLine(left(), cy, thumbX, cy, mPaint);
        // Draws mSectionCount + 1 marks, one at each end and one at each section boundary. A mark
        // at or left of the thumb takes the filled colour.
        for (int i = 0; i <= mSectionCount; i++) {
            float x = left() + (right() - left()) * i / mSectionCount;
            mPaint.setColor(x <= thumbX ? mSecondTrackColor : mTrackColor);
            canvas.drawCircle(x, cy, mTrackSize, mPaint);
        }
        mPaint.setColor(mThumbColor);
        // Drawn last so it covers the track: full radius while dragging, 80% otherwise.
        canvas.drawCircle(thumbX, cy, isDragging ? mThumbRadius : mThumbRadius * 0.8f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // No break here: a press falls through to the move handling, so the thumb jumps to the
            // touch point at once.
            case MotionEvent.ACTION_DOWN:
                isDragging = true;
                // Stops a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                // Clamping x to the track ends keeps progress inside the range even when the
                // finger leaves the bar.
                float x = Math.max(left(), Math.min(right(), event.getX()));
                // Inverse of xOf: x 110 on a 10..410 track with range 0..100 gives 25.
                mProgress = mMin + (mMax - mMin) * (x - left()) / (right() - left());
                invalidate();
                if (mListener != null) {
                    // The int argument is the float rounded, so 24.6 reports 25.
                    mListener.onProgressChanged(this, Math.round(mProgress), mProgress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                // Gives touch interception back to the parent.
                getParent().requestDisallowInterceptTouchEvent(false);
                // 松手时吸附到最近的分段
                float section = (mMax - mMin) / mSectionCount;
                // Rounds to the nearest multiple of the section size, counted from mMin. Range
                // 0..100 with 10 sections gives a size of 10, so 37.4 becomes round(3.74) * 10 =
                // 40.
                mProgress = mMin + Math.round((mProgress - mMin) / section) * section;
                invalidate();
                if (mListener != null) {
                    // Both callbacks get the same snapped values, with ActionUp first.
                    mListener.getProgressOnActionUp(this, Math.round(mProgress), mProgress);
                    mListener.getProgressOnFinally(this, Math.round(mProgress), mProgress);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called from onTouchEvent, so every callback runs on the UI thread.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }
}
