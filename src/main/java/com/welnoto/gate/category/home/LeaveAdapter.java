/*
 * Binds leave records to rows of layout_item_leave. Each row shows the person's circular avatar, a
 * title, the leave type, the start time formatted two ways, and a status badge. The badge's
 * background, text colour and label come from the status code. Drawables and colours are fetched
 * through the skin support library so they follow the active skin. Tapping a row hands its record
 * to the listener passed to the constructor.
 */
package com.welnoto.gate.category.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welnoto.gate.App;
import com.welnoto.gate.GlideApp;
import com.welnoto.gate.R;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.model.LeaveInfo;
import com.welnoto.gate.util.TimeUtil;

import skin.support.content.res.SkinCompatResources;

public class LeaveAdapter extends CommonRecyclerAdapter<LeaveInfo.LeaveModel> {

    private Context mContext;
    private LeaveDetailListener mListener;

    /**
     * Null is passed to the base adapter as the initial data. The listener may be null, in which
     * case taps are ignored.
     */
    public LeaveAdapter(Context context, LeaveDetailListener listener) {
        super(context, null, R.layout.layout_item_leave);
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public void convert(CommonRecyclerHolder holder, final LeaveInfo.LeaveModel leaveModel) {
        // A null record leaves the row's views exactly as they were rather than clearing them.
        if(leaveModel == null){
            return;
        }
        RelativeLayout rl_item = holder.getView(R.id.rl_item);
        ImageView iv_avatar = holder.getView(R.id.iv_avatar);
        LinearLayout ll_status = holder.getView(R.id.ll_status);
        TextView tv_status = holder.getView(R.id.tv_status);
        // The avatar loads with the application context and is circle-cropped. The default square
        // image is used both while loading and when loading fails.
        GlideApp.with(App.getAppContext())
                .load(leaveModel.avatar)
                .circleCrop()
                .apply(new RequestOptions().placeholder(R.mipmap.default_square).error(R.mipmap.default_square))
                .into(iv_avatar);
        holder.setTextViewText(R.id.title,leaveModel.name+"的请假");
        holder.setTextViewText(R.id.type,"请假类型："+leaveModel.typeTxt);
        holder.setTextViewText(R.id.time,"请假时间："+TimeUtil.mills2String2(leaveModel.start)+"点");
        holder.setTextViewText(R.id.right_time, TimeUtil.mills2String3(leaveModel.start));
        //状态status：1 待审批 /2 审批通过/3 审批拒绝
        switch (leaveModel.status){
            // A status outside 1 to 3 matches no case, so the badge keeps whatever background,
            // colour and text it already had.
            case 1:
                ll_status.setBackground(SkinCompatResources.getDrawable(mContext,R.drawable.bg_leave_01));
                tv_status.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_more_dialog_leave_item_status_01));
                tv_status.setText("待审批");
                break;
            case 2:
                ll_status.setBackground(SkinCompatResources.getDrawable(mContext,R.drawable.bg_leave_02));
                tv_status.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_more_dialog_leave_item_status_02));
                tv_status.setText("审批通过");
                break;
            case 3:
                ll_status.setBackground(SkinCompatResources.getDrawable(mContext,R.drawable.bg_leave_03));
                tv_status.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_more_dialog_leave_item_status_03));
                tv_status.setText("审批拒绝");
                break;
        }

        rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.detail(leaveModel);
                }
            }
        });
    }

    interface LeaveDetailListener{
        void detail(LeaveInfo.LeaveModel model);
    }
}
