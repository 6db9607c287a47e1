/*
 * Base RecyclerView adapter that inflates one layout per row and hands binding to convert, with
 * rows held in its own list. Every mutation calls notifyDataSetChanged, so all visible rows are
 * rebound.
 */
package com.welnoto.gate.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器。数据是自己的一份拷贝：调用方之后改动自己的列表不会影响这里，
 * 所以推送时调用方往自己的列表里加一条、再 insertData 一条，也只显示一次。
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<CommonRecyclerHolder> {

    protected Context mContext;
    /**
     * Public, so callers can reach the rows directly; changes made that way need their own notify
     * call.
     */
    public List<T> mData;
    private int mLayoutId;

    public CommonRecyclerAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        mData = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        mLayoutId = layoutId;
    }

    public abstract void convert(CommonRecyclerHolder holder, T item);

    public void setData(List<T> data) {
        // A null list is ignored and the current rows stay.
        if (data == null) return;
        mData = new ArrayList<T>(data);
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data == null) return;
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * position must lie in 0..size, as ArrayList.add requires; 0 puts the item at the top.
     */
    public void insertData(int position, T item) {
        mData.add(position, item);
        notifyDataSetChanged();
    }

    @Override
    public CommonRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonRecyclerHolder(mContext, LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonRecyclerHolder holder, int position) {
        // Set before convert so that listeners attached in convert can read the row's position.
        holder.position = position;
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
