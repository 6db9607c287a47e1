/*
 * Shows a list of UserInfoModel records in a grid RecyclerView beside a detail panel for one
 * selected record, with photos loaded through Glide and text turned red for alert records. Child
 * views are looked up in onFinishInflate. The host must then call setGateSize, which sizes the
 * layout, picks the grid column count and creates the AlarmAdapter; until then mAdapter is null
 * and both setAlarmData overloads do nothing. The data setters and the adapter's callBack all
 * store the shown record in mCurrentUser and fill either the regular panel or the narrow "02"
 * panel, chosen by mGateCurrentSize. Taps on the photos and "more" buttons, and list scrolling, go
 * to the AlarmViewMoreListener passed to setAlarmData, and only after a setter has shown a record.
 */
package com.welnoto.gate.view.alarm;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welnoto.gate.R;
import com.welnoto.gate.base.WrapContentGridLayoutManager;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.model.LossCardModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.view.ListEmptyView;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * Every AlarmAdapter built in initRecy gets this view as its OnclickAlarmCallback, so records
 * coming back from the list arrive through callBack.
 */
public class AlarmView extends RelativeLayout implements AlarmAdapter.OnclickAlarmCallback{
    private static final String TAG = "AlarmView";
    private Context mContext;
    private RelativeLayout mLayoutParent;
    private RelativeLayout mLayoutContent;
    private RecyclerView mRecy;
    private ListEmptyView mEmptyView;
    private ImageView mBigPhoto;
    private ImageView mParentPhoto;
    private RelativeLayout mBigLayout;
    private TextView mName;
    private LinearLayout mLayoutInfo;
    private TextView mIndentyPre;
    private LinearLayout mLayoutIndenity;
    private TextView mIdenity;
    private LinearLayout mLayoutContact;
    private TextView mContact;
    private TextView mContactPre;
    private LinearLayout mLayoutCard;
    private TextView mTvMsg;
    private LinearLayout mLayoutMore;
    private LinearLayout mLayoutImg02;
    private ImageView mBigPhoto02;
    private ImageView mParentPhoto02;
    private LinearLayout mLayoutInfo02;
    private TextView mName02;
    private LinearLayout mLayoutMore02;
    private TextView mTvMsg02;
    private TextView mIdenityPre02;
    private TextView mIdenity02;
    private TextView mContactPre02;
    private TextView mContact02;
    private TextView mMore;
    List<LossCardModel> mVoiceLossCards;
    private AlarmAdapter mAdapter;
    /**
     * The record in the detail panel, set by both setAlarmData overloads and by callBack; every
     * photo and "more" listener reads it at tap time, so taps act on the last record shown,
     * whichever path put it there.
     */
    private UserInfoModel mCurrentUser;
    /**
     * Set only by the setAlarmData overloads, and only when they show a record; until then it is
     * null and every tap and scroll listener does nothing.
     */
    private AlarmViewMoreListener mListener;
    /**
     * Written only by the list-only setAlarmData overload; the single-record overload leaves it as
     * it was.
     */
    List<UserInfoModel> mUserInfoModels = new ArrayList<>();
    /**
     * Starts at 0, which makes every data setter fill the regular panel until setGateSize is
     * called with 7.
     */
    private int mGateCurrentSize = 0;
    private ListEmptyView mListContentEmptyView;

    public AlarmView(Context context) {
        this(context, null);
    }

    public AlarmView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The constructors only keep the context; child views are built in onFinishInflate, which the
     * framework calls when this view is inflated from XML, so the find-view fields stay null for a
     * view created only with new.
     */
    public AlarmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With attachToRoot true the layout's views become children of this view and the returned
        // view is this one, so each findViewById below searches the newly inflated tree.
        View parent = LayoutInflater.from(this.mContext).inflate(R.layout.view_alarm, this, true);
        this.mLayoutParent = parent.findViewById(R.id.rl_alarm_parent);
        mLayoutContent = parent.findViewById(R.id.rl_content);
        this.mRecy = parent.findViewById(R.id.recycler);
        mBigPhoto = parent.findViewById(R.id.img_photo);
        mParentPhoto = parent.findViewById(R.id.img_parent);
        mBigLayout = parent.findViewById(R.id.rl_big);
        mName = parent.findViewById(R.id.tv_name);
        mIndentyPre = parent.findViewById(R.id.tv_pre_idenity);
        mIdenity = parent.findViewById(R.id.tv_idenity);
        mContact = parent.findViewById(R.id.tv_contact);
        mContactPre = parent.findViewById(R.id.tv_pre_contact);
        mTvMsg = parent.findViewById(R.id.tv_msg);
        mMore = parent.findViewById(R.id.tv_mroe);
        this.mEmptyView = parent.findViewById(R.id.emptyView);
        mLayoutInfo = parent.findViewById(R.id.ll_info);
        mLayoutCard = parent.findViewById(R.id.ll_card);
        mLayoutIndenity = parent.findViewById(R.id.ll_idenity);
        mLayoutContact = parent.findViewById(R.id.ll_contact);
        mLayoutMore = parent.findViewById(R.id.ll_more);

        mLayoutImg02 = parent.findViewById(R.id.ll_img_02);
        mBigPhoto02 = parent.findViewById(R.id.img_photo_02);
        mParentPhoto02 = parent.findViewById(R.id.img_photo_parent_02);
        mLayoutInfo02 = parent.findViewById(R.id.ll_info_02);
        mName02 = parent.findViewById(R.id.tv_name_02);
        mLayoutMore02 = parent.findViewById(R.id.ll_more_02);
        mTvMsg02 = parent.findViewById(R.id.tv_msg_02);
        mIdenityPre02 = parent.findViewById(R.id.tv_idenity_pre_02);
        mIdenity02 = parent.findViewById(R.id.tv_idenity_02);
        mContactPre02 = parent.findViewById(R.id.tv_contact_pre_02);
        mContact02 = parent.findViewById(R.id.tv_contact_02);

        // The detail panel stays hidden until a data setter has a record to show; the setters make
        // it visible and hide both empty views.
        mBigLayout.setVisibility(GONE);
        mListContentEmptyView = parent.findViewById(R.id.emptyView_content);
        mListContentEmptyView.setEmptyViewType(3);
        mListContentEmptyView.setEmptyText("暂时没有数据");

        // The photo listeners come in pairs: the main photo opens the record's image and the
        // second photo opens its aux_image, each sent with the record's uid, message and time.
        // Both guards must pass, so taps before any record is shown are ignored.
        mBigPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null && mCurrentUser != null) {
                    ActionModel.ActionItem item = new ActionModel.ActionItem();
                    item.uid = mCurrentUser.uid;
                    item.image = mCurrentUser.image;
                    item.mtext = mCurrentUser.message;
                    mListener.showBigImgDialog(item,mCurrentUser.time);
                }
            }
        });
        mParentPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null && mCurrentUser != null) {
                    ActionModel.ActionItem item = new ActionModel.ActionItem();
                    item.uid = mCurrentUser.uid;
                    item.image = mCurrentUser.aux_image;
                    item.mtext = mCurrentUser.message;
                    mListener.showBigImgDialog(item,mCurrentUser.time);
                }
            }
        });

        // Same behaviour as the regular photo listeners, for the "02" panel that is filled at size
        // 7, so both panels open the same dialogs.
        mBigPhoto02.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null && mCurrentUser != null) {
                    ActionModel.ActionItem item = new ActionModel.ActionItem();
                    item.uid = mCurrentUser.uid;
                    item.image = mCurrentUser.image;
                    item.mtext = mCurrentUser.message;
                    mListener.showBigImgDialog(item,mCurrentUser.time);
                }
            }
        });
        mParentPhoto02.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null && mCurrentUser != null) {
                    ActionModel.ActionItem item = new ActionModel.ActionItem();
                    item.uid = mCurrentUser.uid;
                    item.image = mCurrentUser.aux_image;
                    item.mtext = mCurrentUser.message;
                    mListener.showBigImgDialog(item,mCurrentUser.time);
                }
            }
        });

        // Both "more" buttons report only the uid of the record currently in the panel, not of any
        // list row.
        mLayoutMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null && mCurrentUser != null) {
                    mListener.moreCallback(mCurrentUser.uid);
                }
            }
        });

        mLayoutMore02.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null && mCurrentUser != null) {
                    mListener.moreCallback(mCurrentUser.uid);
                }
            }
        });

        mEmptyView.setEmptyViewType(3);
        mEmptyView.setEmptyText("暂时没有数据");
        // Every scroll state change, including the return to idle, calls backFirst with the list;
        // only the listener is checked, not mCurrentUser, but the listener is set only when a
        // record is shown.
        mRecy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (mListener != null) {
                    mListener.backFirst(mRecy);
                }
            }
        });
    }

    /**
     * 设置闸机的数量 调整界面
     */
    public void setGateSize(int size){
        // Each case gives mLayoutParent a fixed width with height 990 and then calls initRecy with
        // the same size, which keeps width and column count paired: 0 gives 1100 and 7 columns, 1
        // and 4 give 880 and 6, 2, 3 and 5 give 660 and 5, 6 gives 440 and 3, 7 gives 220 and 1.
        // Any other size matches no case, so no adapter is created and both data setters stay
        // no-ops.
        switch (size){
            case 0:
                RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                parentParams.width = 1100;
                parentParams.height = 990;
                mLayoutParent.setLayoutParams(parentParams);
                initRecy(size);
                break;

            case 1:
                RelativeLayout.LayoutParams parent1Params = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                parent1Params.width = 880;
                parent1Params.height = 990;
                mLayoutParent.setLayoutParams(parent1Params);
                initRecy(size);
                break;

            case 2:
                RelativeLayout.LayoutParams parent2Params = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                parent2Params.width = 660;
                parent2Params.height = 990;
                mLayoutParent.setLayoutParams(parent2Params);
                initRecy(size);
                break;

            case 3:
                RelativeLayout.LayoutParams parent3Params = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                parent3Params.width = 660;
                parent3Params.height = 990;
                mLayoutParent.setLayoutParams(parent3Params);
                initRecy(size);
                break;

            case 4:
                RelativeLayout.LayoutParams parent4Params = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                parent4Params.width = 880;
                parent4Params.height = 990;
                mLayoutParent.setLayoutParams(parent4Params);
                initRecy(size);
                break;

            case 5:
                RelativeLayout.LayoutParams parent5Params = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                parent5Params.width = 660;
                parent5Params.height = 990;
                mLayoutParent.setLayoutParams(parent5Params);
                initRecy(size);
                break;

            case 6:
                RelativeLayout.LayoutParams parent6Params = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                parent6Params.width = 440;
                parent6Params.height = 990;
                // At size 6 the regular panel is kept but compacted: the main photo is set to 200
                // by 267 and the info block, identity row, contact row and "more" button get fixed
                // margins.
                ViewGroup.LayoutParams bigPhotoParams = mBigPhoto.getLayoutParams();
                bigPhotoParams.width = 200;
                bigPhotoParams.height = 267;

                RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(mLayoutInfo.getLayoutParams());
                infoParams.setMargins(222,27,0,0);
                mLayoutInfo.setLayoutParams(infoParams);

                LinearLayout.LayoutParams indentyParams = new LinearLayout.LayoutParams(mLayoutIndenity.getLayoutParams());
                indentyParams.setMargins(0,30,0,0);
                mLayoutIndenity.setLayoutParams(indentyParams);

                LinearLayout.LayoutParams conctactParams = new LinearLayout.LayoutParams(mLayoutContact.getLayoutParams());
                conctactParams.setMargins(0,30,0,0);
                mLayoutContact.setLayoutParams(conctactParams);

                LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(mLayoutMore.getLayoutParams());
                moreParams.setMargins(0,23,0,0);
                mLayoutMore.setLayoutParams(moreParams);

                mLayoutParent.setLayoutParams(parent6Params);

                // The compact "more" background is applied here before any record exists;
                // afterwards setTextColor puts it back for each non-alert record while
                // mGateCurrentSize is 6, and swaps in the red background for alert records.
                mMore.setText("更多");
                mLayoutMore.setBackground(mContext.getResources().getDrawable(R.mipmap.more_bg_02));
                initRecy(size);
                break;

            case 7:
                RelativeLayout.LayoutParams parentParams7 = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                parentParams7.width = 220;
                parentParams7.height = 990;

                // 窄布局：隐藏大图和信息栏，改用第二套视图
                RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) mLayoutContent.getLayoutParams();
                contentParams.leftMargin = 0;
                // From here on only the "02" views show the current user, which matches the
                // mGateCurrentSize == 7 branches in the data setters.
                mBigPhoto.setVisibility(GONE);
                mLayoutInfo.setVisibility(GONE);
                mLayoutImg02.setVisibility(VISIBLE);
                mLayoutInfo02.setVisibility(VISIBLE);
                mLayoutParent.setLayoutParams(parentParams7);
                initRecy(size);
                break;
        }
    }

    /**
     * Every listed case installs the same three things: a WrapContentGridLayoutManager with the
     * case's column count, a vertical divider drawn with alarm_divider_bg, and a new AlarmAdapter
     * built with the size and this view as its callback. The data setters fill whatever adapter
     * was created here, so they only have an effect after this has run. Example: size 6 gives a
     * 3-column grid and an adapter created with size 6.
     */
    private void initRecy(int size) {
        switch (size) {
            case 0:
                mRecy.setLayoutManager(new WrapContentGridLayoutManager(this.mContext, 7));
                DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.alarm_divider_bg));
                mRecy.addItemDecoration(itemDecoration);
                mAdapter = new AlarmAdapter(this.mContext,size, this);
                this.mRecy.setAdapter(this.mAdapter);
                break;
            case 1:
                mRecy.setLayoutManager(new WrapContentGridLayoutManager(this.mContext, 6));
                itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.alarm_divider_bg));
                mRecy.addItemDecoration(itemDecoration);
                mAdapter = new AlarmAdapter(this.mContext,size, this);
                this.mRecy.setAdapter(this.mAdapter);
                break;
            case 2:
                mRecy.setLayoutManager(new WrapContentGridLayoutManager(this.mContext, 5));
                itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.alarm_divider_bg));
                mRecy.addItemDecoration(itemDecoration);
                mAdapter = new AlarmAdapter(this.mContext,size, this);
                this.mRecy.setAdapter(this.mAdapter);
                break;
            case 3:
                mRecy.setLayoutManager(new WrapContentGridLayoutManager(this.mContext, 5));
                itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.alarm_divider_bg));
                mRecy.addItemDecoration(itemDecoration);
                mAdapter = new AlarmAdapter(this.mContext,size, this);
                this.mRecy.setAdapter(this.mAdapter);
                break;
            case 4:
                mRecy.setLayoutManager(new WrapContentGridLayoutManager(this.mContext, 6));
                itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.alarm_divider_bg));
                mRecy.addItemDecoration(itemDecoration);
                mAdapter = new AlarmAdapter(this.mContext,size, this);
                this.mRecy.setAdapter(this.mAdapter);
                break;
            case 5:
                mRecy.setLayoutManager(new WrapContentGridLayoutManager(this.mContext, 5));
                itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.alarm_divider_bg));
                mRecy.addItemDecoration(itemDecoration);
                mAdapter = new AlarmAdapter(this.mContext,size, this);
                this.mRecy.setAdapter(this.mAdapter);
                break;
            case 6:
                // Recorded so setTextColor keeps the compact "more" background; the data setters
                // still fill the regular panel because only the value 7 selects the "02" panel.
                mGateCurrentSize = 6;
                mRecy.setLayoutManager(new WrapContentGridLayoutManager(this.mContext, 3));
                itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.alarm_divider_bg));
                mRecy.addItemDecoration(itemDecoration);
                mAdapter = new AlarmAdapter(this.mContext,size, this);
                this.mRecy.setAdapter(this.mAdapter);
                break;
            case 7:
                // Only sizes 6 and 7 write this field and nothing here resets it. Every data setter
                // and callBack reads it to choose between the "02" panel and the regular panel, and
                // setTextColor to keep the compact "more" background of size 6.
                mGateCurrentSize = 7;
                mRecy.setLayoutManager(new WrapContentGridLayoutManager(this.mContext, 1));
                itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.alarm_divider_bg));
                mRecy.addItemDecoration(itemDecoration);
                mAdapter = new AlarmAdapter(this.mContext,size, this);
                this.mRecy.setAdapter(this.mAdapter);
                break;
            // Sizes outside 0 to 7 leave the layout manager and adapter as they were, and mAdapter
            // stays null if this was the first call.
            default:
                break;
        }
    }

    /**
     * Hands the whole list to the adapter with addData, then, when the first entry is non-null,
     * hides both empty views, shows the detail panel, stores the listener and puts that first
     * entry in the panel. With null, an empty list or a null first entry the adapter still gets
     * the list, but the panel, the empty views and mListener are left unchanged. Example: at size
     * 7 with [a, b], a fills the "02" panel and b appears only in the list.
     */
    public void setAlarmData(List<UserInfoModel> datas,AlarmViewMoreListener listener) {
        if(mAdapter != null){
            mAdapter.addData(datas);
            mUserInfoModels = datas;
            if (datas != null && datas.size() > 0 && datas.get(0) != null) {
                mEmptyView.setVisibility(GONE);
                mListContentEmptyView.setVisibility(GONE);
                mBigLayout.setVisibility(VISIBLE);
                // Both branches store the listener and the first record the same way; they differ
                // only in which set of views is filled and in the isPanel02 flag passed to
                // setTextColor.
                if(mGateCurrentSize == 7){
                    mListener = listener;
                    mCurrentUser = datas.get(0);
                    // default_square is shown while the image loads and stays in place if the load
                    // fails, so a record with a missing or broken image still shows a picture.
                    Glide.with(mContext).load(mCurrentUser.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(mBigPhoto02);
                    // The second photo is shown only for a non-empty aux_image and hidden
                    // otherwise, so the previous record's second photo does not stay on screen.
                    if (!TextUtils.isEmpty(mCurrentUser.aux_image)) {
                        mParentPhoto02.setVisibility(VISIBLE);
                        Glide.with(mContext).load(mCurrentUser.aux_image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(mParentPhoto02);
                    } else {
                        mParentPhoto02.setVisibility(GONE);
                    }
                    mName02.setText(mCurrentUser.username);
                    mTvMsg02.setText(mCurrentUser.message);
                    mIdenity02.setText(mCurrentUser.role);
                    mContact02.setText(mCurrentUser.contact);
                    setTextColor(true,mCurrentUser);
                }else {
                    mListener = listener;
                    mCurrentUser = datas.get(0);
                    Glide.with(mContext).load(mCurrentUser.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(mBigPhoto);
                    if (!TextUtils.isEmpty(mCurrentUser.aux_image)) {
                        mParentPhoto.setVisibility(VISIBLE);
                        Glide.with(mContext).load(mCurrentUser.aux_image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(mParentPhoto);
                    } else {
                        mParentPhoto.setVisibility(GONE);
                    }
                    mName.setText(mCurrentUser.username);
                    mIdenity.setText(mCurrentUser.role);
                    mContact.setText(mCurrentUser.contact);
                    mTvMsg.setText(mCurrentUser.message);
                    setTextColor(false,mCurrentUser);
                }
            }
        }
    }

    /**
     * Handles one new record: it needs both an adapter and a non-null user, inserts the user at
     * position 0 and scrolls there so the new row is visible, then passes allDatas to the
     * adapter's setData. The panel always shows user, whatever allDatas holds, and the panel
     * branch is chosen by mGateCurrentSize as in the list overload.
     */
    public void setAlarmData(List<UserInfoModel> allDatas, UserInfoModel user, AlarmViewMoreListener listener) {
        if (mAdapter != null && user != null) {
            mEmptyView.setVisibility(GONE);
            mListContentEmptyView.setVisibility(GONE);
            mBigLayout.setVisibility(VISIBLE);
            mAdapter.insertData(0,user);
            mRecy.scrollToPosition(0);
            mAdapter.setData(allDatas);
            // Stored before the branch so both panels read the same record, and so later photo and
            // "more" taps refer to this user.
            mCurrentUser = user;
            if (mGateCurrentSize == 7) {
                mListener = listener;
                Glide.with(mContext).load(mCurrentUser.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(mBigPhoto02);
                if (!TextUtils.isEmpty(mCurrentUser.aux_image)) {
                    mParentPhoto02.setVisibility(VISIBLE);
                    Glide.with(mContext).load(mCurrentUser.aux_image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(mParentPhoto02);
                } else {
                    mParentPhoto02.setVisibility(GONE);
                }
                mName02.setText(mCurrentUser.username);
                mTvMsg02.setText(mCurrentUser.message);
                mIdenity02.setText(mCurrentUser.role);
                mContact02.setText(mCurrentUser.contact);
                setTextColor(true,mCurrentUser);
            } else {
                mListener = listener;
                Glide.with(mContext).load(mCurrentUser.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(mBigPhoto);
                if (!TextUtils.isEmpty(mCurrentUser.aux_image)) {
                    mParentPhoto.setVisibility(VISIBLE);
                    Glide.with(mContext).load(mCurrentUser.aux_image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(mParentPhoto);
                } else {
                    mParentPhoto.setVisibility(GONE);
                }
                mName.setText(mCurrentUser.username);
                mIdenity.setText(mCurrentUser.role);
                mContact.setText(mCurrentUser.contact);
                mTvMsg.setText(mCurrentUser.message);
                setTextColor(false,mCurrentUser);
            }
        }
    }

    /**
     * isPanel02 selects the "02" panel. Alert records get the fixed red color and red "more" background
     * from plain resources. Other records get colors through SkinCompatResources, so they follow
     * the active skin. In the regular panel the name uses the name color and the other texts use
     * the role color, and at size 6 the "more" button keeps its compact background. In the "02"
     * panel every text uses the name color.
     */
    private void setTextColor(boolean isPanel02, UserInfoModel user) {
        if (isPanel02) {
            // Each branch sets every text color and the "more" background, so moving from an alert
            // record to a normal one fully restores the normal look instead of leaving some texts
            // red.
            if (user.alert) {
                mName02.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
                mTvMsg02.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
                mIdenityPre02.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
                mIdenity02.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
                mContactPre02.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
                mContact02.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
                mLayoutMore02.setBackground(getResources().getDrawable(R.mipmap.more_red_bg));
            } else {
                mName02.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_main_alarm_name));
                mTvMsg02.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_main_alarm_name));
                mIdenityPre02.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_main_alarm_name));
                mIdenity02.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_main_alarm_name));
                mContactPre02.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_main_alarm_name));
                mContact02.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_main_alarm_name));
                // The "02" panel is filled only when mGateCurrentSize is 7, so there is no size-6
                // background choice here.
                mLayoutMore02.setBackground(getResources().getDrawable(R.mipmap.more_bg));
            }

        } else {
            if (user.alert) {
                mName.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
                mIndentyPre.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
                mIdenity.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
                mContactPre.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
                mContact.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
                mTvMsg.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
                mLayoutMore.setBackground(getResources().getDrawable(R.mipmap.more_red_bg));
            } else {
                mName.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_main_alarm_name));
                mIndentyPre.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_main_alarm_role));
                mIdenity.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_main_alarm_role));
                mContactPre.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_main_alarm_role));
                mContact.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_main_alarm_role));
                mTvMsg.setTextColor(SkinCompatResources.getColor(mContext,R.color.color_main_alarm_role));
                mLayoutMore.setBackground(getResources().getDrawable(mGateCurrentSize == 6 ? R.mipmap.more_bg_02 : R.mipmap.more_bg));
            }

        }
    }

    /**
     * Host callbacks: moreCallback gets the uid of the shown record when either "more" button is
     * tapped, backFirst gets the RecyclerView on every scroll state change, and showBigImgDialog
     * gets an ActionItem built from the shown record, carrying the tapped photo's image, plus the
     * record's time.
     */
    public interface AlarmViewMoreListener{
        void moreCallback(long uid);
        void backFirst(RecyclerView recy);
        void showBigImgDialog(ActionModel.ActionItem item,String time);
    }

    /**
     * Called back by AlarmAdapter, which holds this view as its OnclickAlarmCallback. It replaces
     * mCurrentUser and refills the panel chosen by mGateCurrentSize, but leaves the list, the
     * empty views and mListener untouched, so panel taps still go to the listener from the last
     * setAlarmData call. A null user is ignored.
     */
    @Override
    public void callBack(UserInfoModel user) {
        if(user != null){
            Log.e(TAG,"name:" + user.username);
            mCurrentUser = user;
            if (mGateCurrentSize == 7) {
                Glide.with(mContext).load(mCurrentUser.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(mBigPhoto02);
                if (!TextUtils.isEmpty(mCurrentUser.aux_image)) {
                    mParentPhoto02.setVisibility(VISIBLE);
                    Glide.with(mContext).load(mCurrentUser.aux_image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(mParentPhoto02);
                } else {
                    mParentPhoto02.setVisibility(GONE);
                }
                mName02.setText(mCurrentUser.username);
                mTvMsg02.setText(mCurrentUser.message);
                mIdenity02.setText(mCurrentUser.role);
                mContact02.setText(mCurrentUser.contact);
                setTextColor(true,user);
            } else {
                // The regular branch reads from user while the "02" branch reads mCurrentUser;
                // both are the same object because mCurrentUser was assigned just above.
                Glide.with(mContext).load(user.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(mBigPhoto);
                if (!TextUtils.isEmpty(user.aux_image)) {
                    mParentPhoto.setVisibility(VISIBLE);
                    Glide.with(mContext).load(user.aux_image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(mParentPhoto);
                } else {
                    mParentPhoto.setVisibility(GONE);
                }
                mName.setText(user.username);
                mIdenity.setText(user.role);
                mContact.setText(user.contact);
                mTvMsg.setText(user.message);
                setTextColor(false,user);
            }
        }
    }
}
