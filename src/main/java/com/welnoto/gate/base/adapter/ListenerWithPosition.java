/*
 * Holds the click callback that passes the view, the row position and the holder.
 */
package com.welnoto.gate.base.adapter;

import android.view.View;

public interface ListenerWithPosition {

    interface OnClickWithPositionListener<T> {
        void onClick(View v, int position, T holder);
    }
}
