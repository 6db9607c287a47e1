/*
 * A settings card that shows one user's details, a horizontal list of action items and four
 * mutually exclusive direction choices: in, out, arrive and auto. The layout is inflated once the
 * view finishes inflating from XML, and setSize must then run to choose the single or multi layout
 * and create the list adapter that setData fills. A tap on a choice updates the selection right
 * away and notifies the listener. The choice stays pending until handleOk commits it or
 * handleCancle rolls it back to the last committed one.
 */
package com.welnoto.gate.view.cardsettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welnoto.gate.R;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.util.AttachHelper;
import com.welnoto.gate.view.ListEmptyView;

import java.util.List;

/**
 * One click handler serves all eight choice views and tells them apart by view id.
 */
public class CardSettingsView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "CardSettingsView";

    private Context mContext;
    /**
     * The plain-named views belong to the single layout, and the views suffixed _02 belong to the
     * multi layout. setContentData fills both sets, so switching layouts shows the same data.
     */
    private LinearLayout mLayoutParent,mLayoutContent,mInfo,mLayoutStatus01,mLayoutStatus02;
    private LinearLayout mInfo_02;
    /**
     * The views suffixed 2 mirror the first four. setStatus always selects or clears each pair
     * together, so one set's state can stand for both.
     */
    private LinearLayout mIn,mOut,mArrive,mAuto,mIn2,mOut2,mArrive2,mAuto2;
    private TextView mCard,mMsg,mRole,mContact;
    private TextView mCard_02,mMsg_02,mRole_02,mContact_02;
    private RecyclerView mRecy;
    private ListEmptyView mContentEmpty,mListEmpty;
    private CardSettingsListener mListener;
    private CardSettingsAdapter mAdapter;

    private ImageView mAvatar;
    private TextView mName;
    private TextView mName_02;

    /**
     * oldValue holds the last committed choice and currentValue the choice on screen. Both hold
     * one of the VALUE_OF_* constants and start at VALUE_OF_IN.
     */
    private int oldValue = 0;
    private int currentValue = 0;

    /**
     * These constants are the values stored in oldValue and currentValue and the cases of
     * setStatus.
     */
    private final static int VALUE_OF_IN = 0;
    private final static int VALUE_OF_OUT = 1;
    private final static int VALUE_OF_ARRIVE = 2;
    private final static int VALUE_OF_AUTO = 3;

    public CardSettingsView(Context context) {
        this(context,null);
    }

    public CardSettingsView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The context is kept for inflation, for Glide and for the list's layout manager.
     */
    public CardSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With attachToRoot true, the layout's children are added under this LinearLayout and the
        // returned view is this one, so initView searches those children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_card_settings_view,this,true);
        initView(view);
    }

    private void initView(View view) {
        mLayoutParent = view.findViewById(R.id.ll_layout_parent);
        mLayoutContent = view.findViewById(R.id.ll_content);
        mInfo = view.findViewById(R.id.ll_info);
        mAvatar = view.findViewById(R.id.iv_avatar);
        mName = view.findViewById(R.id.tv_name);
        mCard = view.findViewById(R.id.tv_card_num);
        mMsg = view.findViewById(R.id.tv_msg);
        mRole = view.findViewById(R.id.tv_role);
        mContact = view.findViewById(R.id.tv_contact);
        mRecy = view.findViewById(R.id.recycler);
        mIn = view.findViewById(R.id.ll_in);
        mOut = view.findViewById(R.id.ll_out);
        mArrive = view.findViewById(R.id.ll_arrive);
        mAuto = view.findViewById(R.id.ll_auto);
        mLayoutStatus01 = view.findViewById(R.id.ll_status_01);

        mInfo_02 = view.findViewById(R.id.ll_info_02);
        mName_02 = view.findViewById(R.id.tv_name_02);
        mCard_02 = view.findViewById(R.id.tv_card_num_02);
        mMsg_02 = view.findViewById(R.id.tv_msg_02);
        mRole_02 = view.findViewById(R.id.tv_role_02);
        mContact_02 = view.findViewById(R.id.tv_contact_02);
        mLayoutStatus02 = view.findViewById(R.id.ll_status_02);
        mIn2 = view.findViewById(R.id.ll_in_02);
        mOut2 = view.findViewById(R.id.ll_out_02);
        mArrive2 = view.findViewById(R.id.ll_arrive_02);
        mAuto2 = view.findViewById(R.id.ll_auto_02);

        mContentEmpty = view.findViewById(R.id.content_emptyview);
        mListEmpty = view.findViewById(R.id.list_emptyView);
        // Listeners are set before the starting selection is applied. setSelected does not raise
        // clicks, so the listener is not called here.
        setOnclick();
        //初始状态选中进
        mIn.setSelected(true);
        mIn2.setSelected(true);
        mOut.setSelected(false);
        mOut2.setSelected(false);
        mArrive.setSelected(false);
        mArrive2.setSelected(false);
        mAuto.setSelected(false);
        mAuto2.setSelected(false);

        // Committed and pending start equal, so a handleCancle before any tap keeps "in".
        oldValue = VALUE_OF_IN;
        currentValue = VALUE_OF_IN;
    }


    /**
     * 通过设置size值控制显示单弹窗还是多弹窗
     * @param size
     */
    public void setSize(int size) {
        // Sizes 0, 1 and 2 take the single layout and 3 takes the multi layout. Any other size
        // changes nothing, and if no earlier call created mAdapter, setData then does nothing.
        if(size == 0 || size == 1 || size == 2) {
            //一个弹窗
            mInfo.setVisibility(VISIBLE);
            mInfo_02.setVisibility(GONE);

            // The parent's current params are copied and only width and height are replaced; the
            // copy is applied by setLayoutParams below.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mLayoutParent.getLayoutParams());
            params.width = (int)getResources().getDimension(R.dimen.x640_for_classbadge);
            params.height = (int)getResources().getDimension(R.dimen.x990_for_classbadge);
            // The avatar and empty-view params are edited in place rather than set again.
            ViewGroup.LayoutParams avatarParams = mAvatar.getLayoutParams();
            avatarParams.width = (int)getResources().getDimension(R.dimen.x300_for_classbadge);
            avatarParams.height = (int)getResources().getDimension(R.dimen.x400_for_classbadge);
            ViewGroup.LayoutParams contentEmptyParams = mContentEmpty.getLayoutParams();
            contentEmptyParams.width = (int)getResources().getDimension(R.dimen.x640_for_classbadge);
            contentEmptyParams.height = (int)getResources().getDimension(R.dimen.x400_for_classbadge);

            mLayoutParent.setLayoutParams(params);
            mRecy.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
            // Each call builds a fresh adapter for this size, so items loaded earlier are dropped
            // and setData must follow setSize.
            mAdapter = new CardSettingsAdapter(mContext,size);
            mRecy.setAdapter(mAdapter);

            mLayoutStatus01.setVisibility(VISIBLE);
            mLayoutStatus02.setVisibility(GONE);

            mContentEmpty.setEmptyViewType(3);
            mContentEmpty.setEmptyText("暂时没有更多数据");
            mListEmpty.setEmptyViewType(3);
            mListEmpty.setEmptyText("暂时没有更多数据");
        }else if(size == 3) {
            //多弹窗
            mInfo.setVisibility(GONE);
            mInfo_02.setVisibility(VISIBLE);

            // The multi layout uses the narrower x420 width and a smaller avatar, while the height
            // matches the single layout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mLayoutParent.getLayoutParams());
            params.width = (int)getResources().getDimension(R.dimen.x420_for_classbadge);
            params.height = (int)getResources().getDimension(R.dimen.x990_for_classbadge);
            ViewGroup.LayoutParams avatarParams = mAvatar.getLayoutParams();
            avatarParams.width = (int)getResources().getDimension(R.dimen.x200_for_classbadge);
            avatarParams.height = (int)getResources().getDimension(R.dimen.x267_for_classbadge);
            ViewGroup.LayoutParams contentEmptyParams = mContentEmpty.getLayoutParams();
            contentEmptyParams.width = (int)getResources().getDimension(R.dimen.x420_for_classbadge);
            contentEmptyParams.height = (int)getResources().getDimension(R.dimen.x267_for_classbadge);

            // Only the multi layout gives the second info block a left and top margin.
            LinearLayout.LayoutParams info02Params = new LinearLayout.LayoutParams(mInfo_02.getLayoutParams());
            info02Params.setMargins((int)getResources().getDimension(R.dimen.x12_for_classbadge),(int)getResources().getDimension(R.dimen.x30_for_classbadge),0,0);
            mInfo_02.setLayoutParams(info02Params);

            mLayoutParent.setLayoutParams(params);
            mRecy.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
            mAdapter = new CardSettingsAdapter(mContext,size);
            mRecy.setAdapter(mAdapter);

            mLayoutStatus01.setVisibility(GONE);
            mLayoutStatus02.setVisibility(VISIBLE);

            mContentEmpty.setEmptyViewType(3);
            mContentEmpty.setEmptyText("暂时没有更多数据");
            mListEmpty.setEmptyViewType(3);
            mListEmpty.setEmptyText("暂时没有更多数据");
        }
    }

    public void setCardSettingsListener(CardSettingsListener listener) {
        mListener = listener;
    }

    private void setOnclick() {
        mIn.setOnClickListener(this);
        mOut.setOnClickListener(this);
        mArrive.setOnClickListener(this);
        mAuto.setOnClickListener(this);
        mIn2.setOnClickListener(this);
        mOut2.setOnClickListener(this);
        mArrive2.setOnClickListener(this);
        mAuto2.setOnClickListener(this);
    }

    public void setData(List<ActionModel.ActionItem> list) {
        // A null or empty list leaves both the adapter and the list's empty view as they were.
        if(mAdapter != null && list != null && list.size() > 0) {
            mAdapter.setData(list);
            mListEmpty.setEmptyViewType(0);
        }
    }

    public void setContentData(UserInfoModel model , String cardNum) {
        // A null model leaves every field untouched.
        if(model != null) {
            mContentEmpty.setEmptyViewType(8);
            mLayoutContent.setVisibility(VISIBLE);
            // Glide shows avatar_1 while loading and again if the load fails.
            Glide.with(mContext)
                    .load(AttachHelper.getMlogoUrl(model.avatar))
                    .apply(new RequestOptions()
                            .error(R.mipmap.avatar_1)
                            .placeholder(R.mipmap.avatar_1))
                    .into(mAvatar);
            mName.setText(model.username);/**用户名*/
            mName_02.setText(model.username);
            mCard.setText(cardNum);
            mCard_02.setText(cardNum);
            mMsg.setText(model.message);
            mMsg_02.setText(model.message);
            // Without info, the role and contact texts keep what they held before.
            if(model.info != null) {
                mRole.setText(model.info.self);/**身份*/
                mContact.setText(model.info.contact);
                mRole_02.setText(model.info.self);/**身份*/
                mContact_02.setText(model.info.contact);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_in:
            case R.id.ll_in_02:
                // Tapping the choice that is already selected returns early, so the listener is
                // not called again for the same choice.
                if(mIn.isSelected() || mIn2.isSelected()) return ;
                currentValue = VALUE_OF_IN;
                setStatus(VALUE_OF_IN);
                // The listener is called at once, before handleOk or handleCancle decides whether
                // the choice is kept.
                if(mListener != null) mListener.setStatus("entry",25);
                break;
            case R.id.ll_out:
            case R.id.ll_out_02:
                if(mOut.isSelected() || mOut2.isSelected()) return ;
                currentValue = VALUE_OF_OUT;
                setStatus(VALUE_OF_OUT);
                if(mListener != null) mListener.setStatus("exit",25);
                break;
            case R.id.ll_arrive:
            case R.id.ll_arrive_02:
                if(mArrive.isSelected() || mArrive2.isSelected()) return ;
                currentValue = VALUE_OF_ARRIVE;
                setStatus(VALUE_OF_ARRIVE);
                if(mListener != null) mListener.setStatus("arrive",25);
                break;
            case R.id.ll_auto:
            case R.id.ll_auto_02:
                if(mAuto.isSelected() || mAuto2.isSelected()) return ;
                currentValue = VALUE_OF_AUTO;
                setStatus(VALUE_OF_AUTO);
                // The auto choice sends an empty direction string.
                if(mListener != null) mListener.setStatus("",25);
                break;
            default:break;
        }
    }

    /**
     * Example: the committed choice is in (0), a tap on out sets currentValue to 1 and sends
     * "exit", then handleCancle sets currentValue back to 0 and reselects in. The listener is not
     * told of the rollback.
     */
    public void handleCancle() {
        currentValue = oldValue;
        setStatus(currentValue);
    }

    /**
     * Commits the choice on screen, so a later handleCancle returns to it.
     */
    public void handleOk() {
        oldValue = currentValue;
        setStatus(oldValue);
    }

    /**
     * Selects the pair for the given value and clears the other three pairs. A value outside 0 to
     * 3 leaves every view as it was.
     */
    private void setStatus(int status) {
        switch (status) {
            case VALUE_OF_IN:
                mIn.setSelected(true);
                mIn2.setSelected(true);
                mOut.setSelected(false);
                mOut2.setSelected(false);
                mArrive.setSelected(false);
                mArrive2.setSelected(false);
                mAuto.setSelected(false);
                mAuto2.setSelected(false);
                break;
            case VALUE_OF_OUT:
                mIn.setSelected(false);
                mIn2.setSelected(false);
                mOut.setSelected(true);
                mOut2.setSelected(true);
                mArrive.setSelected(false);
                mArrive2.setSelected(false);
                mAuto.setSelected(false);
                mAuto2.setSelected(false);
                break;
            case VALUE_OF_ARRIVE:
                mIn.setSelected(false);
                mIn2.setSelected(false);
                mOut.setSelected(false);
                mOut2.setSelected(false);
                mArrive.setSelected(true);
                mArrive2.setSelected(true);
                mAuto.setSelected(false);
                mAuto2.setSelected(false);
                break;
            case VALUE_OF_AUTO:
                mIn.setSelected(false);
                mIn2.setSelected(false);
                mOut.setSelected(false);
                mOut2.setSelected(false);
                mArrive.setSelected(false);
                mArrive2.setSelected(false);
                mAuto.setSelected(true);
                mAuto2.setSelected(true);
                break;
            default:break;
        }

    }



    /**
     * The direction is "entry", "exit", "arrive" or an empty string, and every call from onClick
     * passes 25 as the tunnel id.
     */
    public interface CardSettingsListener {
        void setStatus(String direction , int tunnelId);
    }
}
