/*
 * Shows alarm records in a five-column grid beside a detail panel for one selected record, with
 * main and auxiliary images, name, group, contact and message. The layout is inflated in
 * onFinishInflate, which also builds the adapter, so the setAlarmData methods do nothing before
 * inflation. Three paths fill the panel with the same steps: the list form of setAlarmData shows
 * the first record, the event form inserts its record at the top and shows it, and callBack shows
 * the record tapped in the grid. mCurrentUser holds the record on display and mListener the host's
 * listener, and every click handler needs both before it reports to the host.
 */
package com.welnoto.gate.view.padalarm;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.gate.GlideApp;
import com.welnoto.gate.R;
import com.welnoto.gate.base.WrapContentGridLayoutManager;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.model.LossCardModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.view.ListEmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's tap callback, so a tapped grid record replaces the one in the detail
 * panel.
 */
public class PadAlarmView extends RelativeLayout implements PadAlarmAdapter.OnclickAlarmCallback {
    private static final String TAG = "PadAlarmView";
    private PadAlarmAdapter mAdapter;
    /**
     * Starts empty and is replaced by reference with the list passed to the list form of
     * setAlarmData.
     */
    List<UserInfoModel> mUserInfoModels = new ArrayList<>();
    List<LossCardModel> mVoiceLossCards;

    private Context mContext;
    private RecyclerView mRecy;
    private ImageView mImgMain, mImgAux;
    private TextView mTvmain, mTvAux;
    private TextView mName;
    private TextView mClass;
    private TextView mContact, mContactTips;
    private TextView message;
    /**
     * Record shown in the detail panel; it stays null until a data path sets it, and until then
     * the click handlers do nothing.
     */
    private UserInfoModel mCurrentUser;
    private LinearLayout more, mContent;
    private ListEmptyView mBottomEmptyView, mEmptyView;
    /**
     * Set only inside the data branches of the setAlarmData methods, so before they run no click
     * or scroll event reaches the host.
     */
    private AlarmViewMoreListener mListener;
    private int mGateCurrentSize = 0;

    public PadAlarmView(Context context) {
        this(context, null);
    }

    public PadAlarmView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, and only the context is kept because the children are inflated
     * later in onFinishInflate.
     */
    public PadAlarmView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the child layout into this view with attachToRoot true; until this runs, every
        // view field and mAdapter are null.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pad_view_alarm, this, true);
        initView(view);
    }

    private void initView(View view) {
        mRecy = view.findViewById(R.id.recycler);

        mImgMain = view.findViewById(R.id.img_main);
        mTvmain = view.findViewById(R.id.tv_main);
        mImgAux = view.findViewById(R.id.img_aux);
        mTvAux = view.findViewById(R.id.tv_aux);

        mName = view.findViewById(R.id.tv_name);
        mClass = view.findViewById(R.id.tv_class);
        mContact = view.findViewById(R.id.tv_contact);
        mContactTips = view.findViewById(R.id.tv_contact_tips);
        message = view.findViewById(R.id.tv_message);
        more = view.findViewById(R.id.ll_more);
        mBottomEmptyView = view.findViewById(R.id.bottom_emptyView);
        mEmptyView = view.findViewById(R.id.emptyView);
        mContent = view.findViewById(R.id.ll_content);
        // Creating the adapter here is what lets setAlarmData proceed, since both overloads return
        // early while mAdapter is null.
        initRecy();
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the displayed record's uid to the host; nothing happens before a record is
                // shown and a listener is set.
                if (mListener != null && mCurrentUser != null) {
                    mListener.moreCallback(mCurrentUser.uid);
                }
            }
        });
        // Calls backFirst on every scroll state change (drag start, settling, idle) and passes the
        // grid itself.
        mRecy.addOnScrollListener(new  RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mListener != null) {
                    mListener.backFirst(mRecy);
                }
            }
        });
        // Builds an ActionItem from the current record's uid, main image and message, and passes
        // it to showBigImgDialog with the record's time.
        mImgMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mCurrentUser !=null) {
                    ActionModel.ActionItem itemModel = new ActionModel.ActionItem();
                    itemModel.uid = mCurrentUser.uid;
                    itemModel.image = mCurrentUser.image;
                    itemModel.mtext = mCurrentUser.message;
                    mListener.showBigImgDialog(itemModel, mCurrentUser.time);
                }
            }
        });
        // Works like the main image handler but uses aux_image, so each of the two pictures opens
        // on its own.
        mImgAux.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mCurrentUser !=null) {
                    ActionModel.ActionItem itemModel = new ActionModel.ActionItem();
                    itemModel.uid = mCurrentUser.uid;
                    itemModel.image = mCurrentUser.aux_image;
                    itemModel.mtext = mCurrentUser.message;
                    mListener.showBigImgDialog(itemModel, mCurrentUser.time);
                }
            }
        });
        // Both empty views start as type 3 with the no_data text and the detail panel starts
        // hidden; the data paths switch the views to type 0 and show the panel.
        mBottomEmptyView.setEmptyViewType(3);
        mBottomEmptyView.setEmptyText(getResources().getString(R.string.no_data));
        mEmptyView.setEmptyViewType(3);
        mEmptyView.setEmptyText(getResources().getString(R.string.no_data));
        mContent.setVisibility(GONE);
    }

    private void initRecy() {
        // Five columns, so 12 records, for example, lay out as rows of 5, 5 and 2.
        mRecy.setLayoutManager(new WrapContentGridLayoutManager(mContext, 5));
        mAdapter = new PadAlarmAdapter(mContext, this);
        mRecy.setAdapter(mAdapter);
    }

    /**
     * List form: passes the list to the adapter, then shows the first record in the detail panel.
     */
    public void setAlarmData(List<UserInfoModel> datas, AlarmViewMoreListener listener) {
        if (mAdapter != null) {
            mAdapter.addData(datas);
            mUserInfoModels = datas;
            // A null or empty list, or a null first element, leaves the empty views and the hidden
            // panel as they were and does not store the listener.
            if (datas != null && datas.size() > 0 && datas.get(0) != null ) {
                mBottomEmptyView.setEmptyViewType(0);
                mEmptyView.setEmptyViewType(0);
                mContent.setVisibility(VISIBLE);
                mListener = listener;
                mCurrentUser = datas.get(0);
                // A null or empty image URL hides the view instead of showing the default square,
                // which Glide uses only while loading or after a failure.
                if (!TextUtils.isEmpty(mCurrentUser.image)) {
                    mImgMain.setVisibility(VISIBLE);
                    GlideApp.with(mContext)
                            .load(mCurrentUser.image)
                            .apply(new com.bumptech.glide.request.RequestOptions()
                                    .error(R.mipmap.default_square)
                                    .placeholder(R.mipmap.default_square))
                            .into(mImgMain);
                } else {
                    mImgMain.setVisibility(GONE);
                }

                // The auxiliary image follows the same rule on its own, so a record may show
                // either picture, both or neither.
                if (!TextUtils.isEmpty(mCurrentUser.aux_image)) {
                    mImgAux.setVisibility(VISIBLE);
                    GlideApp.with(mContext)
                            .load(mCurrentUser.aux_image)
                            .apply(new com.bumptech.glide.request.RequestOptions()
                                    .error(R.mipmap.default_square)
                                    .placeholder(R.mipmap.default_square))
                            .into(mImgAux);
                } else {
                    mImgAux.setVisibility(GONE);
                }

                mName.setText(mCurrentUser.username);
                mClass.setText(mCurrentUser.group);
                mContact.setText(mCurrentUser.contact);
                message.setText(mCurrentUser.message);
                // Recolours the labels for this record, so moving from an alert record to a normal
                // one turns them back to white.
                setTextColor(mCurrentUser);
            }
        }
    }

    /**
     * 告警事件
     */
    public void setAlarmData(List<UserInfoModel> datas, UserInfoModel userInfoModel, AlarmViewMoreListener listener) {
        // Event form: a null event does nothing; otherwise the panel is shown even when the list
        // is empty.
        if (mAdapter != null && userInfoModel != null) {
            mBottomEmptyView.setEmptyViewType(0);
            mEmptyView.setEmptyViewType(0);
            mContent.setVisibility(VISIBLE);
            // The event is inserted at position 0 and the grid is scrolled to the top, then
            // setData gives the adapter the caller's list as its contents.
            mAdapter.insertData(0, userInfoModel);
            mRecy.scrollToPosition(0);
            mAdapter.setData(datas);
            // Unlike the list form, the event itself becomes the displayed record, not
            // datas.get(0).
            mCurrentUser = userInfoModel;
            mListener = listener;

            if (!TextUtils.isEmpty(userInfoModel.image)) {
                mImgMain.setVisibility(VISIBLE);
                GlideApp.with(mContext)
                        .load(mCurrentUser.image)
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .error(R.mipmap.default_square)
                                .placeholder(R.mipmap.default_square))
                        .into(mImgMain);
            } else {
                mImgMain.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(mCurrentUser.aux_image)) {
                mImgAux.setVisibility(VISIBLE);
                GlideApp.with(mContext)
                        .load(mCurrentUser.aux_image)
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .error(R.mipmap.default_square)
                                .placeholder(R.mipmap.default_square))
                        .into(mImgAux);
            } else {
                mImgAux.setVisibility(GONE);
            }

            mName.setText(mCurrentUser.username);
            mClass.setText(mCurrentUser.group);
            mContact.setText(mCurrentUser.contact);
            message.setText(mCurrentUser.message);
            setTextColor(mCurrentUser);
        }
    }

    /**
     * Alert records get alarm_text_color_red on all five labels, including the contact caption
     * mContactTips, and other records get white.
     */
    private void setTextColor(UserInfoModel userInfoModel) {
        if (userInfoModel.alert) {
            mName.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
            mClass.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
            mContact.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
            mContactTips.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
            message.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
        } else {
            mName.setTextColor(getResources().getColor(R.color.white));
            mClass.setTextColor(getResources().getColor(R.color.white));
            mContact.setTextColor(getResources().getColor(R.color.white));
            mContactTips.setTextColor(getResources().getColor(R.color.white));
            message.setTextColor(getResources().getColor(R.color.white));
        }
    }

    public void setGateSize(int size) {
    }

    /**
     * Host hooks: moreCallback receives the displayed uid, backFirst receives the grid on scroll
     * state changes, and showBigImgDialog receives an image item with its time.
     */
    public interface AlarmViewMoreListener {
        void moreCallback(long uid);

        void backFirst(RecyclerView view);

        void showBigImgDialog(ActionModel.ActionItem itemModel, String time);
    }

    /**
     * Called by the adapter with the tapped record; unlike the setAlarmData paths it leaves
     * mBottomEmptyView and mListener unchanged and switches only mEmptyView to type 0.
     */
    @Override
    public void callBack(UserInfoModel userInfoModel) {
        if (userInfoModel != null) {
            mEmptyView.setEmptyViewType(0);
            mContent.setVisibility(VISIBLE);
            Log.e(TAG, "name:" + userInfoModel.username);
            mCurrentUser = userInfoModel;

            if (!TextUtils.isEmpty(mCurrentUser.image)) {
                mImgMain.setVisibility(VISIBLE);
                GlideApp.with(mContext)
                        .load(mCurrentUser.image)
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .error(R.mipmap.default_square)
                                .placeholder(R.mipmap.default_square))
                        .into(mImgMain);
            } else {
                mImgMain.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(mCurrentUser.aux_image)) {
                mImgAux.setVisibility(VISIBLE);
                GlideApp.with(mContext)
                        .load(mCurrentUser.aux_image)
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .error(R.mipmap.default_square)
                                .placeholder(R.mipmap.default_square))
                        .into(mImgAux);
            } else {
                mImgAux.setVisibility(GONE);
            }

            mName.setText(mCurrentUser.username);
            mClass.setText(mCurrentUser.group);
            mContact.setText(mCurrentUser.contact);
            message.setText(mCurrentUser.message);
            setTextColor(mCurrentUser);
        }
    }
}
