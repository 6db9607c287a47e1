/*
 * Callback reporting which item index of a wheel was clicked.
 */
package com.welnoto.gate.view.wheel;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}
