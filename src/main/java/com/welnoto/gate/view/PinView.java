/*
 * EditText limited to six numeric password digits that paints its own boxes instead of the text.
 * Typing or setValue changes the text, and afterTextChanged tells the listener each time the text
 * reaches six characters. onDraw draws one box per position with a dot for each entered character.
 * setCanInput switches the enabled state, which also fades the boxes.
 */
package com.welnoto.gate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welnoto.gate.R;

/**
 * PIN entry of COUNT digits drawn as boxes (a dot per entered digit). The listener hears of it once
 * all boxes are filled.
 */
public class PinView extends EditText {
    /**
     * The maximum length, the box count and the listener trigger all use this value.
     */
    private static final int COUNT = 6;
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PinViewEventListener mListener;

    public interface PinViewEventListener {
        void onDataEntered(PinView pinView, boolean isEmpty);
    }

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter cuts off text longer than COUNT, including text passed to setValue.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        setCursorVisible(false);
        // Removes the EditText underline so only the drawn boxes show.
        setBackground(null);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(3);
        mBoxPaint.setColor(getResources().getColor(R.color.color_ff5279fc, null));
        mDotPaint.setColor(getResources().getColor(R.color.text_color, null));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires whenever an edit leaves exactly six characters, including setValue with
                // six digits; isEmpty is always false here. Shorter text, such as after
                // clearValue, sends nothing.
                if (s.length() == COUNT && mListener != null) {
                    mListener.onDataEntered(PinView.this, false);
                }
            }
        });
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        mListener = listener;
    }

    public String getValue() {
        return getText().toString();
    }

    public void setValue(String value) {
        setText(value);
    }

    public void clearValue() {
        setText("");
    }

    public void setCanInput(boolean canInput) {
        setEnabled(canInput);
    }

    public void openKeyboard() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // requestFocus comes first because the input method shows only for the focused view.
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * super.onDraw is not called, so the digits themselves are never painted.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / COUNT;
        // The square side is the smaller of cell width and view height, minus 8px: a 600x120 view
        // gives cells of 100 and a side of 92.
        float side = Math.min(cell, getHeight()) - 8;
        // Centres the boxes vertically: (120 - 92) / 2 = 14 in that example.
        float top = (getHeight() - side) / 2;
        int filled = getText().length();
        // Disabled boxes fade to alpha 90 of 255; the dots keep their full colour.
        mBoxPaint.setAlpha(isEnabled() ? 255 : 90);
        for (int i = 0; i < COUNT; i++) {
            // Centres each box in its cell: in that example, box 1 starts at 100 + 4 = 104.
            float left = i * cell + (cell - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mBoxPaint);
            if (i < filled) {
                // A dot with radius side/8 marks each entered character.
                canvas.drawCircle(left + side / 2, top + side / 2, side / 8, mDotPaint);
            }
        }
    }
}
