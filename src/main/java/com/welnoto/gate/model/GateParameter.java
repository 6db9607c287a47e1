/*
 * Bundles the views the main gate screen needs: in-school and out-school layouts with their count
 * texts and images, six status texts and an empty-list view. The constructor stores all fourteen
 * references and the getters return them. There are no setters, so the set is fixed once built.
 */
package com.welnoto.gate.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.gate.view.ListEmptyView;

import java.io.Serializable;

/**
 * 这是打开闸机主界面传递的参数
 */
public class GateParameter implements Serializable {
    private LinearLayout parentLayout;
    private LinearLayout inSchool;//进校显示信息的布局
    private LinearLayout outSchool;//出校显示信息的布局

    private TextView inText;// 进校显示的人数的文本
    private TextView outText;//出校显示的人数的文本
    /**
     * Images for the in and out directions, paired with inText and outText.
     */
    private ImageView inImg;
    private ImageView outImg;

    /**
     * Six status texts, reachable only by index through getStatus0 to getStatus5.
     */
    private TextView status0;
    private TextView status1;
    private TextView status2;
    private TextView status3;
    private TextView status4;
    private TextView status5;
    private ListEmptyView emptyView;

    /**
     * Several parameters share a type, so swapping two TextView or LinearLayout arguments still
     * compiles but wires the wrong view; the order is parentLayout, inSchool, outSchool, inText,
     * outText, inImg, outImg, status0 to status5, emptyView.
     */
    public GateParameter(LinearLayout parentLayout, LinearLayout inSchool, LinearLayout outSchool,
                         TextView inText, TextView outText, ImageView inImg, ImageView outImg,
                         TextView status0, TextView status1, TextView status2, TextView status3, TextView status4, TextView status5, ListEmptyView emptyView) {
        this.parentLayout = parentLayout;
        this.inSchool = inSchool;
        this.outSchool = outSchool;
        this.inText = inText;
        this.outText = outText;
        this.inImg = inImg;
        this.outImg = outImg;
        this.status0 = status0;
        this.status1 = status1;
        this.status2 = status2;
        this.status3 = status3;
        this.status4 = status4;
        this.status5 = status5;
        this.emptyView = emptyView;
    }

    public LinearLayout getParentLayout() {
        return parentLayout;
    }

    public LinearLayout getInSchool() {
        return inSchool;
    }

    public LinearLayout getOutSchool() {
        return outSchool;
    }

    public TextView getInText() {
        return inText;
    }

    public TextView getOutText() {
        return outText;
    }

    public ImageView getInImg() {
        return inImg;
    }

    public ImageView getOutImg() {
        return outImg;
    }

    public TextView getStatus0() {
        return status0;
    }

    public TextView getStatus1() {
        return status1;
    }

    public TextView getStatus2() {
        return status2;
    }

    public TextView getStatus3() {
        return status3;
    }

    public TextView getStatus4() {
        return status4;
    }

    public TextView getStatus5() {
        return status5;
    }

    public ListEmptyView getEmptyView() {
        return emptyView;
    }
}
