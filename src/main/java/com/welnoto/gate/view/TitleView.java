/*
 * Title bar that inflates a layout holding time, weekday and center labels plus two images, and
 * exposes setters for them. It reads the skin once at construction to pick white or default
 * images. After that, callers switch skins with updateTitle and refresh the clock with updateTime.
 */
package com.welnoto.gate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.gate.R;
import com.welnoto.gate.ResourceHelper;
import com.welnoto.gate.util.TimeUtil;

import skin.support.utils.SkinPreference;

public class TitleView extends LinearLayout {
    public TitleView(Context context) {
        super(context);
    }

    /**
     * Only this XML constructor inflates and binds the children, so the setters below expect the
     * view to have been built through it.
     */
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    TextView mTvTime;
    TextView mTvWeek;
    TextView mTvCenter;
    ImageView mIvIcon;
    ImageView mIvTitle;

    private void initView(Context context){
        // With attachToRoot true the layout becomes this view's child, and the returned view is
        // this, so findViewById searches the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_title_bar,this,true);
        mTvTime = view.findViewById(R.id.tv_time);
        mTvWeek = view.findViewById(R.id.tv_week);
        mTvCenter = view.findViewById(R.id.tv_center);
        mIvIcon = view.findViewById(R.id.iv_launcher);
        mIvTitle = view.findViewById(R.id.iv_control_title);

        //更新皮肤
        updateTitle("white".equals(SkinPreference.getInstance().getSkinName()));
    }

    /**
     * true selects the white images and false the default ones, each id resolved through
     * ResourceHelper.
     */
    public void updateTitle(boolean isWhite){
        if(isWhite){
            //更新成白色皮肤
            mIvIcon.setImageResource(ResourceHelper.INSTANCE.getMipmapId(R.mipmap.icon_title_white));
            mIvTitle.setImageResource(ResourceHelper.INSTANCE.getMipmapId(R.mipmap.in_out_control_small_white));

        }else{
            //更新成默认皮肤
            mIvIcon.setImageResource(ResourceHelper.INSTANCE.getMipmapId(R.mipmap.icon_title));
            mIvTitle.setImageResource(ResourceHelper.INSTANCE.getMipmapId(R.mipmap.in_out_control_small));
        }
    }

    public void setTvTime(String s){
        mTvTime.setText(s);
    }
    public void setTvWeek(String s){
        mTvWeek.setText(s);
    }
    public void setTvCenterVisiblity(int visiblity){
        mTvCenter.setVisibility(visiblity);
    }
    public void updateTime(){
        // HH:mm is a 24-hour clock, for example 14:05.
        setTvTime(TimeUtil.getNowTime("HH:mm"));
        setTvWeek(TimeUtil.getWeek());
    }

}
