/*
 * Shows a list of alarm entries in a six-column grid beside a detail panel for one entry, with
 * main and auxiliary images, name, class, contact and message. The child views exist only after
 * onFinishInflate, so the view must be inflated from XML before any setAlarmData call has an
 * effect. setAlarmData fills the list and shows either the first entry or a given new one. Tapping
 * a grid row goes through JinPGAlarmAdapter into callBack, which shows the tapped entry;
 * mCurrentUser always holds the entry the panel shows.
 */
package com.welnoto.gate.view.presentationview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.welnoto.gate.GlideApp;
import com.welnoto.gate.R;
import com.welnoto.gate.base.WrapContentGridLayoutManager;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.view.ListEmptyView;

import java.util.ArrayList;
import java.util.List;

public class JinPGPresentationView extends RelativeLayout implements JinPGAlarmAdapter.OnclickAlarmCallback {

    private static final String TAG = "PadAlarmView";
    private TextView mName, mClass, mContact, message;
    private ImageView mImgMain, mImgAux;
    private RecyclerView mRecy;
    private JinPGAlarmAdapter mAdapter;
    private Context mContext;
    /**
     * Entry currently shown in the detail panel. Both setAlarmData overloads and callBack replace
     * it.
     */
    private UserInfoModel mCurrentUser;
    private ListEmptyView mEmptyView, mListContentEmptyView;
    private ListEmptyView mBottomEmptyView;
    /**
     * Refers to the same list object last passed to the single-argument setAlarmData; it is not a
     * copy.
     */
    List<UserInfoModel> mUserInfoModels = new ArrayList<>();
    private int mGateCurrentSize = 0;


    public JinPGPresentationView(Context context) {
        this(context, null);
    }

    public JinPGPresentationView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only stores the context here; the children are created later, when inflation finishes.
     */
    public JinPGPresentationView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // attachToRoot is true, so the layout's views become children of this RelativeLayout and
        // the lookups in initView find them.
        View view = LayoutInflater.from(mContext).inflate(R.layout.presentation_view_alarm, this, true);
        initView(view);
    }

    private void initView(View view) {
        mRecy = view.findViewById(R.id.recycler);
        mImgMain = view.findViewById(R.id.img_main);
        mImgAux = view.findViewById(R.id.img_aux);
        mName = view.findViewById(R.id.tv_name);
        mClass = view.findViewById(R.id.tv_class);
        mContact = view.findViewById(R.id.tv_contact);
        message = view.findViewById(R.id.tv_message);
        mEmptyView = view.findViewById(R.id.emptyView);
        mBottomEmptyView = view.findViewById(R.id.bottom_emptyView);

        initRecy();
    }

    private void initRecy() {
        mRecy.setLayoutManager(new WrapContentGridLayoutManager(mContext, 6));
        // Registers this view as the click callback, which routes row taps to callBack.
        mAdapter = new JinPGAlarmAdapter(mContext, this);
        mRecy.setAdapter(mAdapter);
    }

    /**
     * Hands the list to the adapter and keeps a reference to it. If the list's first element
     * exists, shows that element in the panel. An empty image field hides its ImageView; otherwise
     * Glide shows the default square while loading and on failure. A null or empty list, or a null
     * first element, leaves the panel unchanged.
     */
    public void setAlarmData(List<UserInfoModel> userInfoModels) {
        if (mAdapter != null) {
            mAdapter.addData(userInfoModels);
            mUserInfoModels = userInfoModels;
            // For a list [A, B], A fills the panel and B appears only in the grid.
            if (userInfoModels != null && userInfoModels.size() > 0 && userInfoModels.get(0) != null) {
                mCurrentUser = userInfoModels.get(0);
                if (!TextUtils.isEmpty(mCurrentUser.image)) {
                    mImgMain.setVisibility(View.VISIBLE);
                    GlideApp.with(mContext).load(mCurrentUser.image).apply(new RequestOptions().error(R.mipmap.default_square)
                            .placeholder(R.mipmap.default_square)).into(mImgMain);
                } else {
                    mImgMain.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mCurrentUser.aux_image)) {
                    mImgAux.setVisibility(View.VISIBLE);
                    GlideApp.with(mContext).load(mCurrentUser.aux_image).apply(new RequestOptions().error(R.mipmap.default_square)
                            .placeholder(R.mipmap.default_square)).into(mImgAux);
                } else
                    mImgAux.setVisibility(View.GONE);
                mName.setText(mCurrentUser.username);
                // Class and contact get Chinese label prefixes; string concatenation prints a null
                // group or contact as "null".
                mClass.setText("班级：" + mCurrentUser.group);
                mContact.setText("联系人：" + mCurrentUser.contact);
                message.setText(mCurrentUser.message);
                setTextColor(mCurrentUser);
            }
        }
    }

    /**
     * Inserts userInfoModel at position 0, scrolls there, then hands userInfoModels to the
     * adapter's setData and shows userInfoModel in the panel. Unlike the other overload, it loads
     * both images even when their fields are empty and never changes visibility, so an ImageView
     * hidden by an earlier call stays hidden. A null userInfoModel makes the call do nothing.
     */
    public void setAlarmData(List<UserInfoModel> userInfoModels, UserInfoModel userInfoModel) {
        if (mAdapter != null && userInfoModel != null) {
            mAdapter.insertData(0, userInfoModel);
            mRecy.scrollToPosition(0);
            mAdapter.setData(userInfoModels);
            mCurrentUser = userInfoModel;
            GlideApp.with(mContext).load(mCurrentUser.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(mImgMain);
            GlideApp.with(mContext).load(mCurrentUser.aux_image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(mImgAux);
            mName.setText(mCurrentUser.username);
            mClass.setText("班级：" + mCurrentUser.group);
            mContact.setText("联系人：" + mCurrentUser.contact);
            message.setText(mCurrentUser.message);
            setTextColor(mCurrentUser);
        }
    }

    /**
     * When alert is set, all four panel texts use alarm_text_color_red; otherwise name, class and
     * contact turn white and the message uses text_11.
     */
    private void setTextColor(UserInfoModel userInfoModel) {
        if (userInfoModel.alert) {
            mName.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
            mClass.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
            mContact.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
            message.setTextColor(getResources().getColor(R.color.alarm_text_color_red));
        } else {
            mName.setTextColor(getResources().getColor(R.color.white));
            mClass.setTextColor(getResources().getColor(R.color.white));
            mContact.setTextColor(getResources().getColor(R.color.white));
            message.setTextColor(getResources().getColor(R.color.text_11));
        }
    }

    @Override
    public void callBack(UserInfoModel userInfoModel) {
        if (userInfoModel != null) {
            Log.e(TAG, "name:" + userInfoModel.username);
            mCurrentUser = userInfoModel;
            if (!TextUtils.isEmpty(mCurrentUser.image)) {
                mImgMain.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).load(mCurrentUser.image).apply(new RequestOptions().error(R.mipmap.default_square)
                        .placeholder(R.mipmap.default_square)).into(mImgMain);
            } else {
                mImgMain.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mCurrentUser.aux_image)) {
                mImgAux.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).load(mCurrentUser.aux_image).apply(new RequestOptions().error(R.mipmap.default_square)
                        .placeholder(R.mipmap.default_square)).into(mImgAux);
            } else {
                mImgAux.setVisibility(View.GONE);
            }
            mName.setText(mCurrentUser.username);
            mClass.setText("班级：" + mCurrentUser.group);
            mContact.setText("联系人：" + mCurrentUser.contact);
            message.setText(mCurrentUser.message);
            setTextColor(mCurrentUser);
        }
    }

    public void setGateSize(int gateCurrentSize) {
    }

}
