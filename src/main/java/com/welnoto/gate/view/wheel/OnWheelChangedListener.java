/*
 * Callback fired with a wheel's previous and new value whenever it changes.
 */
package com.welnoto.gate.view.wheel;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
