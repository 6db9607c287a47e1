/*
 * Draws a vertical picker from a WheelViewAdapter and turns vertical drags into changes of the
 * current item. onDraw lays out a fixed number of item views around the highlighted middle row,
 * shifted by mOffset, and reuses them slot by slot across frames. Touch events feed scrollItems,
 * which adds each drag step to mOffset, moves mCurrentItem by whole items and keeps only the
 * remainder in mOffset; on release the remainder is dropped. The item height is measured once from
 * the adapter's first item and cached until the adapter reports a change.
 */
package com.welnoto.gate.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welnoto.gate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: the current item sits in the highlighted middle row with the neighbouring
 * items above and below. Dragging moves the items; each item that crosses the middle becomes the
 * current one, and on release the wheel snaps to it. When cyclic the last item is followed by the
 * first.
 */
public class WheelView extends View {

    private WheelViewAdapter mAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = 5;
    private boolean isCyclic = false;
    /**
     * Zero means not measured yet: getItemHeight fills it in and the data observer clears it
     * again.
     */
    private int mItemHeight = 0;
    /** drag distance not yet turned into an item change, at most half an item */
    private float mOffset = 0;
    /**
     * mDownY is where the touch began, used for the slop test; mLastY is the last position already
     * added to mOffset.
     */
    private float mDownY, mLastY;
    private boolean isScrolling;
    private final int mTouchSlop;
    private final Paint mPaint = new Paint();
    /**
     * One recycled view per drawn row, indexed by slot from the top and handed back to the adapter
     * as the convert view.
     */
    private final List<View> mItemViews = new ArrayList<>();

    /**
     * Item size and count can change with the data, so the cached height is dropped and both
     * measuring and drawing run again.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mItemHeight = 0;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This paint fills the highlight behind the middle row.
        mPaint.setColor(getResources().getColor(R.color.status_switch_select_none));
        // A background already given by the layout is kept.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.main_title_bg));
        }
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // Detaching from the old adapter stops its changes from reaching this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Runs even for a null adapter, so a height cached from the old data is dropped.
        mDataObserver.onChanged();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * An index out of range wraps round when cyclic (24 of 24 items is 0) and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Example: index -1 with 24 items gives (-1 % 24 + 24) % 24 = 23.
            index = (index % count + count) % count;
        }
        if (index != mCurrentItem) {
            mCurrentItem = index;
            invalidate();
        }
    }

    private int getItemHeight() {
        // The first item is measured without limits; with no item, or one that measures 0, 40 dp
        // is used, e.g. 80 px at density 2.
        if (mItemHeight == 0) {
            View item = mAdapter != null && mAdapter.getItemsCount() > 0 ? mAdapter.getItem(0, null, null) : null;
            if (item != null) {
                item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                mItemHeight = item.getMeasuredHeight();
            }
            if (mItemHeight == 0) {
                mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
            }
        }
        return mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (100 * getResources().getDisplayMetrics().density);
        // Asks for 100 dp of width and exactly mVisibleItems rows of height, both subject to the
        // parent's spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(getItemHeight() * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mAdapter.getItemsCount();
        int itemHeight = getItemHeight();
        // Top of the middle row, where the highlight is drawn and row 0 sits when there is no
        // pending drag.
        float centerTop = (getHeight() - itemHeight) / 2f;
        canvas.drawRect(0, centerTop, getWidth(), centerTop + itemHeight, mPaint);
        // One extra row on each side covers the edges while mOffset shifts the rows: 5 visible
        // items draw i from -3 to 3, seven rows.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int slot = i + half;
            View convert = slot < mItemViews.size() ? mItemViews.get(slot) : null;
            // Without cycling the index can fall outside the data; those rows get the adapter's
            // empty item instead.
            int index = isCyclic ? ((mCurrentItem + i) % count + count) % count : mCurrentItem + i;
            View item = index >= 0 && index < count ? mAdapter.getItem(index, convert, null) : mAdapter.getEmptyItem(convert, null);
            if (slot < mItemViews.size()) {
                mItemViews.set(slot, item);
            } else {
                mItemViews.add(item);
            }
            // The rows are never attached to a parent, so each is measured and laid out here at
            // full width and one item height before it is drawn.
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, getWidth(), itemHeight);
            canvas.save();
            // Row i is drawn i item heights from the middle row, plus the pending drag.
            canvas.translate(0, centerTop + i * itemHeight + mOffset);
            item.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = y;
                isScrolling = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves within the touch slop are not scrolling; once it is passed, the first step
                // is measured from the down point, so the slop distance is not lost.
                if (!isScrolling && Math.abs(y - mDownY) > mTouchSlop) {
                    isScrolling = true;
                }
                if (isScrolling) {
                    scrollItems(y - mLastY);
                    mLastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // mOffset never exceeds half an item, so the current item is already the one
                // nearest the middle and dropping the offset snaps to it.
                if (isScrolling) {
                    // 吸附到当前项
                    mOffset = 0;
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Dragging down by one item height brings the previous item to the middle.
     */
    private void scrollItems(float dy) {
        int itemHeight = getItemHeight();
        mOffset += dy;
        // Whole items travelled are rounded from the accumulated offset: with item height 40,
        // current 5 and offset 25, round(0.625) = 1 gives target 4, and the next step leaves 25 -
        // 40 = -15, so item 4 stays where it was drawn.
        int target = mCurrentItem - Math.round(mOffset / itemHeight);
        if (!isCyclic) {
            target = Math.max(0, Math.min(mAdapter.getItemsCount() - 1, target));
        }
        mOffset -= (mCurrentItem - target) * itemHeight;
        if (!isCyclic) {
            // At either end the wheel cannot move on, so the offset is capped at half an item: at
            // item 0 a 60 px drag down keeps target 0 and offset 60, capped to 20.
            mOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, mOffset));
        }
        setCurrentItem(target);
        invalidate();
    }
}
