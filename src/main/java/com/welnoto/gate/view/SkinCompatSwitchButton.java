/*
 * Keeps a switch button's closed background, open background and ball colors in step with the
 * active skin. The constructor reads the three color resource ids from the SwitchView attributes,
 * then setColorNew resolves them through the skin resources and passes them together to the
 * parent's setColor. applySkin repeats that resolution after a skin change.
 */
package com.welnoto.gate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.welnoto.gate.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * 需要换肤的组件需要去继承SkinCompatSupportable组件
 *
 */

public class SkinCompatSwitchButton extends SwitchButton implements SkinCompatSupportable {

    /**
     * Resolved color values from the last successful setColorNew.
     */
    private int switchViewBgCloseColor;
    private int switchViewBgOpenColor;
    private int switchViewBallColor;
    private int switchViewStrockColor;
    private int switchViewStrockWidth;
    /**
     * Resource ids are kept so that each skin switch can resolve them again; 0 means the attribute
     * was not set or failed the check.
     */
    private int switchViewBgCloseColorId;
    private int switchViewBgOpenColorId;
    private int switchViewBallColorId;

    public SkinCompatSwitchButton(Context context) {
        this(context,null);
    }

    public SkinCompatSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatSwitchButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        // With the two-argument constructor, defStyleAttr is 0, so values come only from the
        // layout attributes and the theme.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.SwitchView, defStyleAttr, 0);
        switchViewBgCloseColorId = a.getResourceId(R.styleable.SwitchView_switchViewBgCloseColor, 0);//未打开时背景颜色
        switchViewBgOpenColorId = a.getResourceId(R.styleable.SwitchView_switchViewBgOpenColor, 0);//打开时背景颜色
        switchViewBallColorId = a.getResourceId(R.styleable.SwitchView_switchViewBallColor, 0);//小球颜色
        a.recycle();
        setColorNew();
    }

    @Override
    public void applySkin() {
        setColorNew();
    }

    private void setColorNew(){
        switchViewBgCloseColorId = SkinCompatHelper.checkResourceId(switchViewBgCloseColorId);
        switchViewBgOpenColorId = SkinCompatHelper.checkResourceId(switchViewBgOpenColorId);
        switchViewBallColorId = SkinCompatHelper.checkResourceId(switchViewBallColorId);

        // All or nothing: the parent's setColor takes all three colors at once, so if any id is 0
        // no color is applied. For example, a layout that sets only the open and closed colors is
        // never recolored.
        if(switchViewBgCloseColorId != 0 && switchViewBgOpenColorId != 0 && switchViewBallColorId != 0){
            switchViewBgCloseColor = SkinCompatResources.getColor(getContext(),switchViewBgCloseColorId);
            switchViewBgOpenColor = SkinCompatResources.getColor(getContext(),switchViewBgOpenColorId);
            switchViewBallColor = SkinCompatResources.getColor(getContext(),switchViewBallColorId);
            setColor(switchViewBgCloseColor,switchViewBgOpenColor,switchViewBallColor);
        }
    }
}
