/*
 * Callback pair that brackets a wheel scroll, with one call at its start and one at its end.
 */
package com.welnoto.gate.view.wheel;

public interface OnWheelScrollListener {
    /**
     * 滚动开始
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束
     */
    void onScrollingFinished(WheelView wheel);
}
