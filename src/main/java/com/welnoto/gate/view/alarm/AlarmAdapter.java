/*
 * Binds a list of UserInfoModel entries into alarm tiles that all share one item layout. Each
 * entry's image loads through Glide, and its name and time are colored by its alert flag. The size
 * code given to the constructor picks a single branch of convert for every item, which sets the
 * image's square size and, for code 7 only, a left margin on the tile. Each bound tile sends its
 * clicks back to this adapter. The adapter looks the entry up by position in mData and hands it to
 * the OnclickAlarmCallback supplied at construction.
 */
package com.welnoto.gate.view.alarm;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welnoto.gate.R;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.base.adapter.ListenerWithPosition;
import com.welnoto.gate.model.UserInfoModel;

import skin.support.content.res.SkinCompatResources;

public class AlarmAdapter extends CommonRecyclerAdapter<UserInfoModel> implements ListenerWithPosition.OnClickWithPositionListener {
    /**
     * Size code read by convert: 0 through 7 choose an image size, and any other value makes
     * convert bind nothing, so a recycled row keeps its previous content.
     */
    private int mSize;
    /**
     * onClick invokes this directly, so it must be non-null whenever a tile can be clicked.
     */
    private OnclickAlarmCallback mAlarmCallback;
    private static final String TAG = "AlarmAdapter";


    public AlarmAdapter(Context context, int size, OnclickAlarmCallback onclickAlarmCallback) {
        // No initial list is handed to the base adapter here, and every row uses
        // layout_alarm_item.
        super(context, null, R.layout.layout_alarm_item);
        mSize = size;
        mAlarmCallback = onclickAlarmCallback;
    }

    @Override
    public void convert(CommonRecyclerHolder holder, UserInfoModel userInfoModel) {
        // A null entry is skipped, so its row keeps whatever an earlier bind left in it.
        if (null != userInfoModel) {
            Log.d(TAG, "userInfoModel:" + "," + "time:" + userInfoModel.time + "," + "alert:" + userInfoModel.alert + "," + "name:" + userInfoModel.username);
            // Every branch does the same binding and differs only in the image side length: code 0
            // is 130, 1 is 123, 4 is 122, 6 is 109, and 2, 3, 5 and 7 are 110. Code 7 also sets a
            // 53 left margin on the tile.
            switch (mSize) {
                case 0:
                    LinearLayout linearLayout = holder.getView(R.id.ll_alarm_item);
                    ImageView imgSmall = holder.getView(R.id.img_small);
                    TextView name = holder.getView(R.id.tv_name);
                    TextView date = holder.getView(R.id.tv_date);
                    // default_square shows while the image loads and stays in place if the load
                    // fails.
                    Glide.with(mContext).load(userInfoModel.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(imgSmall);
                    setTextColor(userInfoModel.alert, name, date);
                    date.setText(userInfoModel.time);
                    name.setText(userInfoModel.username);
                    Log.e(TAG, "date:" + userInfoModel.time);
                    // The size is written into the image's existing params object, not a new one.
                    // LayoutParams values are pixels, so 130 means 130 px on every screen density.
                    ViewGroup.LayoutParams params = imgSmall.getLayoutParams();
                    params.width = 130; //宽度
                    params.height = 130; //高度
                    // The tile's current params are copied into a new LinearLayout.LayoutParams
                    // and reassigned. Because getLayoutParams is typed as ViewGroup.LayoutParams,
                    // only the width and height carry over into the copy.
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(linearLayout.getLayoutParams()));
                    // Clicks on the tile reach onClick below together with the row position.
                    holder.setOnClickListener(this, R.id.ll_alarm_item);
                    break;
                case 1:
                    LinearLayout linearLayout1 = holder.getView(R.id.ll_alarm_item);
                    ImageView imgSmall1 = holder.getView(R.id.img_small);
                    TextView name1 = holder.getView(R.id.tv_name);
                    TextView date1 = holder.getView(R.id.tv_date);
                    setTextColor(userInfoModel.alert, name1, date1);
                    name1.setText(userInfoModel.username);
                    Glide.with(mContext).load(userInfoModel.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(imgSmall1);
                    date1.setText(userInfoModel.time);
                    ViewGroup.LayoutParams params1 = imgSmall1.getLayoutParams();
                    params1.width = 123; //宽度
                    params1.height = 123; //高度
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(linearLayout1.getLayoutParams()));
                    holder.setOnClickListener(this, R.id.ll_alarm_item);
                    break;
                case 2:
                    LinearLayout linearLayout2 = holder.getView(R.id.ll_alarm_item);
                    ImageView imgSmall2 = holder.getView(R.id.img_small);
                    TextView name2 = holder.getView(R.id.tv_name);
                    TextView date2 = holder.getView(R.id.tv_date);
                    setTextColor(userInfoModel.alert, name2, date2);
                    name2.setText(userInfoModel.username);
                    Glide.with(mContext).load(userInfoModel.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(imgSmall2);
                    date2.setText(userInfoModel.time);
                    ViewGroup.LayoutParams params2 = imgSmall2.getLayoutParams();
                    // Codes 2, 3, 5 and 7 all use 110 px.
                    params2.width = 110; //宽度
                    params2.height = 110; //高度
                    linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(linearLayout2.getLayoutParams()));
                    holder.setOnClickListener(this, R.id.ll_alarm_item);
                    break;
                case 3:
                    LinearLayout linearLayout3 = holder.getView(R.id.ll_alarm_item);
                    ImageView imgSmall3 = holder.getView(R.id.img_small);
                    TextView name3 = holder.getView(R.id.tv_name);
                    TextView date3 = holder.getView(R.id.tv_date);
                    setTextColor(userInfoModel.alert, name3, date3);
                    name3.setText(userInfoModel.username);
                    Glide.with(mContext).load(userInfoModel.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(imgSmall3);
                    date3.setText(userInfoModel.time);
                    ViewGroup.LayoutParams params3 = imgSmall3.getLayoutParams();
                    params3.width = 110; //宽度
                    params3.height = 110; //高度
                    linearLayout3.setLayoutParams(new LinearLayout.LayoutParams(linearLayout3.getLayoutParams()));
                    holder.setOnClickListener(this, R.id.ll_alarm_item);
                    break;
                case 4:
                    LinearLayout linearLayout4 = holder.getView(R.id.ll_alarm_item);
                    ImageView imgSmall4 = holder.getView(R.id.img_small);
                    TextView name4 = holder.getView(R.id.tv_name);
                    TextView date4 = holder.getView(R.id.tv_date);
                    setTextColor(userInfoModel.alert, name4, date4);
                    name4.setText(userInfoModel.username);
                    Glide.with(mContext).load(userInfoModel.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(imgSmall4);
                    date4.setText(userInfoModel.time);
                    ViewGroup.LayoutParams params4 = imgSmall4.getLayoutParams();
                    params4.width = 122; //宽度
                    params4.height = 122; //高度
                    linearLayout4.setLayoutParams(new LinearLayout.LayoutParams(linearLayout4.getLayoutParams()));
                    holder.setOnClickListener(this, R.id.ll_alarm_item);
                    break;
                case 5:
                    LinearLayout linearLayout5 = holder.getView(R.id.ll_alarm_item);
                    ImageView imgSmall5 = holder.getView(R.id.img_small);
                    TextView name5 = holder.getView(R.id.tv_name);
                    TextView date5 = holder.getView(R.id.tv_date);
                    setTextColor(userInfoModel.alert, name5, date5);
                    name5.setText(userInfoModel.username);
                    Glide.with(mContext).load(userInfoModel.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(imgSmall5);
                    date5.setText(userInfoModel.time);
                    ViewGroup.LayoutParams params5 = imgSmall5.getLayoutParams();
                    params5.width = 110; //宽度
                    params5.height = 110; //高度
                    linearLayout5.setLayoutParams(new LinearLayout.LayoutParams(linearLayout5.getLayoutParams()));
                    holder.setOnClickListener(this, R.id.ll_alarm_item);
                    break;
                case 6:
                    LinearLayout linearLayout6 = holder.getView(R.id.ll_alarm_item);
                    ImageView imgSmall6 = holder.getView(R.id.img_small);
                    TextView name6 = holder.getView(R.id.tv_name);
                    TextView date6 = holder.getView(R.id.tv_date);
                    setTextColor(userInfoModel.alert, name6, date6);
                    name6.setText(userInfoModel.username);
                    Glide.with(mContext).load(userInfoModel.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(imgSmall6);
                    date6.setText(userInfoModel.time);
                    ViewGroup.LayoutParams params6 = imgSmall6.getLayoutParams();
                    // Code 6 is the smallest size, one pixel under the 110 of codes 2, 3, 5 and 7.
                    params6.width = 109; //宽度
                    params6.height = 109; //高度
                    linearLayout6.setLayoutParams(new LinearLayout.LayoutParams(linearLayout6.getLayoutParams()));
                    holder.setOnClickListener(this, R.id.ll_alarm_item);
                    break;
                case 7:
                    LinearLayout linearLayout7 = holder.getView(R.id.ll_alarm_item);
                    ImageView imgSmall7 = holder.getView(R.id.img_small);
                    TextView name7 = holder.getView(R.id.tv_name);
                    TextView date7 = holder.getView(R.id.tv_date);
                    setTextColor(userInfoModel.alert, name7, date7);
                    name7.setText(userInfoModel.username);
                    Glide.with(mContext).load(userInfoModel.image).apply(new RequestOptions().error(R.mipmap.default_square).placeholder(R.mipmap.default_square)).into(imgSmall7);
                    date7.setText(userInfoModel.time);
                    ViewGroup.LayoutParams params7 = imgSmall7.getLayoutParams();
                    params7.width = 110; //宽度
                    params7.height = 110; //高度
                    // Only code 7 keeps a reference to the new params so it can add a 53 px left
                    // margin before assigning them; the top, right and bottom margins stay 0.
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(linearLayout7.getLayoutParams());
                    itemParams.setMargins(53, 0, 0, 0);
                    linearLayout7.setLayoutParams(itemParams);
                    holder.setOnClickListener(this, R.id.ll_alarm_item);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v, int position, Object item) {
        // Only taps on the tile itself are forwarded; any other view id that reaches this listener
        // is ignored.
        if (v.getId() == R.id.ll_alarm_item) {
            Log.e(TAG, "点击了第" + position + "条数据！");
            // The entry is read again from mData by position rather than taken from the item
            // argument, so mData must still hold the bound list when the click arrives.
            mAlarmCallback.callBack(mData.get(position));
        }
    }

    /**
     * When alert is true, both texts get the error color; otherwise the name and the date each get
     * their own color. Colors resolve through SkinCompatResources, so the active skin's values
     * apply.
     */
    private void setTextColor(boolean alert, TextView name, TextView date) {
        if (alert) {
            date.setTextColor(SkinCompatResources.getColor(mContext, R.color.color_alarm_item_error_text));
            name.setTextColor(SkinCompatResources.getColor(mContext, R.color.color_alarm_item_error_text));
        } else {
            date.setTextColor(SkinCompatResources.getColor(mContext, R.color.color_alarm_item_date_text));
            name.setTextColor(SkinCompatResources.getColor(mContext, R.color.color_alarm_item_name_text));
        }
    }

    /**
     * Package-private, so only code in this package can implement it and pass it to the
     * constructor.
     */
    interface OnclickAlarmCallback {
        void callBack(UserInfoModel userInfoModel);
    }
}
