/*
 * GridLayoutManager subclass that only forwards the context and span count, leaving layout
 * behavior unchanged.
 */
package com.welnoto.gate.base;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
