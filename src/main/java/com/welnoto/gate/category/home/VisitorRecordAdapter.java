/*
 * Fills one visitor_item_record row per VisitorRecordModel. The visitor's name, mobile, party
 * size, the person visited, and the start and end times are copied into text views as given, and a
 * numeric status code becomes a coloured label.
 */
package com.welnoto.gate.category.home;

import android.app.Activity;
import android.view.View;

import com.welnoto.gate.R;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.base.adapter.ListenerWithPosition;
import com.welnoto.gate.model.VisitorRecordModel;

public class VisitorRecordAdapter extends CommonRecyclerAdapter<VisitorRecordModel> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {
    private Activity mActivity;

    public VisitorRecordAdapter(Activity activity) {
        // Only the activity and the layout reach the base adapter; no data list is passed here.
        super(activity, null, R.layout.visitor_item_record);
    }

    @Override
    public void onClick(View v, int position, CommonRecyclerHolder holder) {

    }

    @Override
    public void convert(CommonRecyclerHolder holder, VisitorRecordModel item) {
        // A null record is skipped, leaving the row's views as they were.
        if (item == null) {
            return;
        }

        holder.setTextViewText(R.id.tv_name, item.name);
        holder.setTextViewText(R.id.tv_phone, item.mobile);
        // Concatenating with an empty string turns the party size into text, so 3 shows as "3".
        holder.setTextViewText(R.id.tv_person_num, item.amount + "");
        holder.setTextViewText(R.id.tv_interviewee, item.tName);
        // Start and end are shown exactly as stored, with no reformatting.
        holder.setTextViewText(R.id.tv_start_time, item.start);
        holder.setTextViewText(R.id.tv_end_time, item.end);

        // Statuses -2, 1, 2, 3 and 4 set the label and colour; any other value clears the label, so
        // a recycled row never keeps another record's status.
        switch (item.status) {
            // Example: status 3 falls into case 2's branch, so the row reads 正在访问 in the visiting
            // colour; setTextColor takes the colour resource first and the view id second.
            case -2:
                holder.setTextViewText(R.id.tv_status, "审批拒绝");
                holder.setTextColor(R.color.visitor_record_status_refuse, R.id.tv_status);
                break;
            case 1:
                holder.setTextViewText(R.id.tv_status, "待审批");
                holder.setTextColor(R.color.visitor_record_status_need, R.id.tv_status);
                break;
            case 2:
            case 3:
                holder.setTextViewText(R.id.tv_status, "正在访问");
                holder.setTextColor(R.color.visitor_record_status_visiting, R.id.tv_status);
                break;
            case 4:
                holder.setTextViewText(R.id.tv_status, "已访问");
                holder.setTextColor(R.color.visitor_record_status_visited, R.id.tv_status);
                break;
            default:
                holder.setTextViewText(R.id.tv_status, "");
                break;
        }

    }
}
