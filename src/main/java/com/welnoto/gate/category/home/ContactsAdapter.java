/*
 * RecyclerView adapter that shows each TeacherModel's username in a row and reports taps through
 * an optional OnItemClickListener with the adapter position.
 */
package com.welnoto.gate.category.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.gate.R;
import com.welnoto.gate.model.TeacherModel;

import java.util.List;

/**
 * 选择受访教师的列表。用的是调用方的列表本身：调用方改了列表后 notifyDataSetChanged 即可，
 * 点击的 position 也就是调用方列表的下标。
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    private List<TeacherModel> mContacts;
    private OnItemClickListener mListener;

    public ContactsAdapter(List<TeacherModel> contacts) {
        mContacts = contacts;
    }

    /**
     * Can be set or replaced at any time, because clicks read the field when they happen.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_contacts, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvName.setText(mContacts.get(position).username);
        // A listener is attached on each bind; with no listener set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // getAdapterPosition is taken at click time instead of the bound position, so
                    // inserts made since binding are reflected; it can be RecyclerView.NO_POSITION
                    // while an update is pending.
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            // The name view is looked up once per holder and reused on every rebind.
            tvName = itemView.findViewById(R.id.tv_contact_name);
        }
    }
}
