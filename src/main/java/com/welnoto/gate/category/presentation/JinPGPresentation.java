/*
 * Drives a second display (an Android Presentation) that shows a school's name, icon and alarm
 * list on a home layout, or a clock on a lock-screen layout. onCreate binds every view, so the
 * show* setters only work after showPresentation has shown the dialog and run onCreate; before
 * that the fields are null. Changes to a TextClock's text are parsed and pushed into a TimeView,
 * which keeps the two clocks in step. showLockScreen switches between the two layouts, and the
 * data setters ignore null or empty input, so earlier content stays on screen.
 */
package com.welnoto.gate.category.presentation;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.welnoto.gate.GlideApp;
import com.welnoto.gate.R;
import com.welnoto.gate.base.IPresentation;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.view.TimeView;
import com.welnoto.gate.view.presentationview.JinPGPresentationView;

import java.util.List;

/**
 * 金平果主题的第二屏
 */
public class JinPGPresentation extends Presentation implements IPresentation {
    private static final String TAG = "JinPGPresentation";

    private ImageView mSchoolIcon;
    private TextView mSchoolName;
    /**
     * Receives the alarm list from both showNotificationInfo overloads.
     */
    private JinPGPresentationView mJinPGView;
    /**
     * Home layout, always shown or hidden opposite to mLayoutLockScreen.
     */
    private LinearLayout mContentView;

    private RelativeLayout mLayoutLockScreen;
    private ImageView mLockLogo;
    private TimeView mClock;
    /**
     * Digital clock whose text is the only source of time for mClock.
     */
    private TextClock mClock2;
    private TextView mBottomText;


    public JinPGPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation_jinpingguo_home);

        mSchoolIcon = findViewById(R.id.iv_schoolicon);
        mSchoolName = findViewById(R.id.tv_schoolname);
        mJinPGView = findViewById(R.id.view_alarm);
        mContentView = findViewById(R.id.ll_content_view);

        mLayoutLockScreen = findViewById(R.id.rl_lock_screen);
        mLockLogo = findViewById(R.id.iv_lockscreen_logo);
        mClock = findViewById(R.id.tv_clock);
        mClock2 = findViewById(R.id.tv_clock02);
        mBottomText = findViewById(R.id.tv_bottom);

        // 数字时钟的时间变化时同步到表盘时钟
        mClock2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    String time = s.toString();
                    String[] split = time.split(":");
                    // Only the first three colon-separated parts are used, each through
                    // Integer.parseInt; a text such as "08:15:30" becomes setTime(8, 15, 30).
                    if (!TextUtils.isEmpty(split[0]) && !TextUtils.isEmpty(split[1])
                            && !TextUtils.isEmpty(split[2])) {
                        mClock.setTime(Integer.parseInt(split[0]), Integer.parseInt(split[1]),
                                Integer.parseInt(split[2]));
                    }
                }
            }
        });
    }

    @Override
    public void showSchoolInfo(String schoolInfo) {
        if (!TextUtils.isEmpty(schoolInfo)) {
            mSchoolName.setText(schoolInfo);
            // The bottom line adds a welcome suffix, so "X School" becomes "X School欢迎您"; an empty
            // or null name leaves both texts unchanged.
            mBottomText.setText(schoolInfo + "欢迎您");
        }
    }

    @Override
    public void showSchoolIcon(String iconUrl) {
        // The same URL is loaded twice, once for the home icon and once for the lock-screen logo,
        // each circle-cropped with the same placeholder.
        GlideApp.with(getContext())
                .load(iconUrl)
                .circleCrop()
                .placeholder(R.mipmap.avatar_school)
                .into(mSchoolIcon);
        GlideApp.with(getContext())
                .load(iconUrl)
                .circleCrop()
                .placeholder(R.mipmap.avatar_school)
                .into(mLockLogo);
    }

    @Override
    public void showNotificationInfo(List<UserInfoModel> models) {
        // A null or empty list is ignored, which leaves the view's previous alarms on screen.
        if (models != null && models.size() > 0) {
            mJinPGView.setAlarmData(models);
        }
    }

    @Override
    public void showNotificationInfo(List<UserInfoModel> models, UserInfoModel adminModel) {
        // Also needs a non-null admin; if any check fails, nothing is updated.
        if (models != null && models.size() > 0 && adminModel != null) {
            mJinPGView.setAlarmData(models, adminModel);
        }
    }

    @Override
    public void showSelectedInfo() {

    }

    @Override
    public void showLockScreen(boolean isShow) {
        // After each call, exactly one of the two layouts is visible.
        if (isShow) {
            mContentView.setVisibility(View.GONE);
            mLayoutLockScreen.setVisibility(View.VISIBLE);
        } else {
            mContentView.setVisibility(View.VISIBLE);
            mLayoutLockScreen.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPresentation() {
        // The first call also runs onCreate, which every other method here depends on.
        show();
    }

    @Override
    public void dissmissPresentation() {
        dismiss();
    }
}
