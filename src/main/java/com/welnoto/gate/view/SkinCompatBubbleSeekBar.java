/*
 * Keeps a seek bar's second-track, thumb and track colors in step with the active skin. The
 * constructor reads the three color resource ids from the BubbleSeekBar attributes, and setColor
 * resolves each id through the skin resources and hands the color to the parent's setter.
 * applySkin runs setColor again, so the stored ids are resolved against whichever skin is active.
 */
package com.welnoto.gate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.welnoto.gate.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatBubbleSeekBar extends BubbleSeekBar implements SkinCompatSupportable {

    /**
     * Stored as resource ids rather than colors so that every skin switch can resolve them again;
     * 0 means the attribute was absent or failed the check, and that color is left as the parent
     * set it.
     */
    private int mSecondTrackColorId = 0;

    private int mThumbColorId = 0;

    private int mTrackColorId = 0;

    /**
     * Last resolved color values, written by setColor.
     */
    private int mSecondTrackColor;
    private int mThumbColor;
    private int mTrackColor;

    public SkinCompatBubbleSeekBar(Context context) {
        this(context, null);
    }

    public SkinCompatBubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatBubbleSeekBar(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);

        // Only resource ids are taken, with 0 as the default when an attribute is missing.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar, defStyleAttr, 0);

        mSecondTrackColorId = a.getResourceId(R.styleable.BubbleSeekBar_bsb_second_track_color, 0);
        mThumbColorId = a.getResourceId(R.styleable.BubbleSeekBar_bsb_thumb_color, 0);
        mTrackColorId = a.getResourceId(R.styleable.BubbleSeekBar_bsb_track_color, 0);
        a.recycle();

        setColor();
    }




    /**
     * Each color is checked and applied on its own, so a missing thumb color does not stop both
     * track colors from updating.
     */
    private void setColor() {
        mSecondTrackColorId = SkinCompatHelper.checkResourceId(mSecondTrackColorId);
        mThumbColorId = SkinCompatHelper.checkResourceId(mThumbColorId);
        mTrackColorId = SkinCompatHelper.checkResourceId(mTrackColorId);

        if(mSecondTrackColorId != 0) {
            mSecondTrackColor = SkinCompatResources.getColor(getContext(),mSecondTrackColorId);
            setSecondTrackColor(mSecondTrackColor);
        }
        if(mThumbColorId != 0) {
            mThumbColor = SkinCompatResources.getColor(getContext(),mThumbColorId);
            setThumbColor(mThumbColor);
        }

        if(mTrackColorId != 0) {
            mTrackColor = SkinCompatResources.getColor(getContext(),mTrackColorId);
            setTrackColor(mTrackColor);
        }
    }


    @Override
    public void applySkin() {
        setColor();
    }
}
