/*
 * View that draws a pill-shaped on/off switch from mState and from colours set in XML or by
 * setColor. A tap goes through performClick, which flips mState, redraws and reports the new
 * state. setState changes the state without calling the listener, for code that restores a saved
 * value.
 */
package com.welnoto.gate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnoto.gate.R;

/**
 * On/off switch: a rounded track in the open or close colour with the ball at the right (open) or
 * left (close). A tap toggles it and reports the new state to the SwitchListener.
 */
public class SwitchButton extends View {

    private int mBgCloseColor;
    private int mBgOpenColor;
    private int mBallColor;
    private float mBallMargin;
    /**
     * false (closed) until it is set or tapped.
     */
    private boolean mState;
    private SwitchListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the SwitchView attribute set. The defaults are a white ball, a 3dp margin, gray
        // when closed and green when open.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchView, defStyleAttr, 0);
        mBallColor = a.getColor(R.styleable.SwitchView_switchViewBallColor, Color.WHITE);
        mBallMargin = a.getDimension(R.styleable.SwitchView_switchViewBallMargin, 3 * getResources().getDisplayMetrics().density);
        mBgCloseColor = a.getColor(R.styleable.SwitchView_switchViewBgCloseColor, Color.GRAY);
        mBgOpenColor = a.getColor(R.styleable.SwitchView_switchViewBgOpenColor, Color.GREEN);
        a.recycle();
        // Without this, a plain View ignores taps and performClick never runs.
        setClickable(true);
    }

    public void setState(boolean state) {
        // Does not call the SwitchListener, so setting the initial state can't come back as a user
        // change.
        mState = state;
        invalidate();
    }

    public void setColor(int bgCloseColor, int bgOpenColor, int ballColor) {
        mBgCloseColor = bgCloseColor;
        mBgOpenColor = bgOpenColor;
        mBallColor = ballColor;
        invalidate();
    }

    public void setSwitchListener(SwitchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // Toggles before notifying, so the listener receives the new state.
        mState = !mState;
        invalidate();
        if (mListener != null) {
            mListener.stateCallback(mState);
        }
        // super runs any OnClickListener and the accessibility click event after the
        // SwitchListener.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        // The preferred size is 52x28dp; resolveSize lets exact or limiting specs from the parent
        // override it.
        setMeasuredDimension(resolveSize((int) (52 * dp), widthMeasureSpec), resolveSize((int) (28 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2f;
        mPaint.setColor(mState ? mBgOpenColor : mBgCloseColor);
        // A corner radius of half the height makes both track ends semicircles.
        canvas.drawRoundRect(0, 0, w, h, r, r, mPaint);
        mPaint.setColor(mBallColor);
        // The ball centre sits one radius in from the right or left end, and its radius is r minus
        // the margin. A height of 56 with margin 6 gives a ball of radius 22 centred at x 28 or w
        // - 28.
        canvas.drawCircle(mState ? w - r : r, r, r - mBallMargin, mPaint);
    }

    public interface SwitchListener {
        void stateCallback(boolean state);
    }
}
