/*
 * Supplies views to a wheel: the item count, a view per index, and an empty filler view, each of
 * which may reuse convertView. Also registers and unregisters observers for data changes.
 */
package com.welnoto.gate.view.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取项目的数量
     */
    int getItemsCount();

    /**
     * 获取空项
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    /**
     * 注册DataSetObserver
     */

    void registerDataSetObserver(DataSetObserver observer);
    /**
     * 注销DataSetObserver
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
