/*
 * Base for activities with a TitleView bar, which ButterKnife binds before init runs. While the
 * activity is resumed, a once-a-minute tick broadcast refreshes the bar's time and weekday. It
 * also offers keyboard hiding and a factory for the secondary-screen presentation.
 */
package com.welnoto.gate.base;

import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;

import com.welnoto.gate.R;
import com.welnoto.gate.category.presentation.JinPGPresentation;
import com.welnoto.gate.view.TitleView;

/**
 * 带标题栏的页面基类
 */
public abstract class BaseTopActivity extends BaseActivity {

    @BindView(R.id.title_view)
    protected TitleView mTitleView;

    /** 标题栏的时间与星期，每分钟刷新 */
    private final BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mTitleView.updateTime();
        }
    };

    /**
     * Empty, but subclasses such as PadHomeActivity still call super.init.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes at once because ticks sent while the activity was paused were not received.
        mTitleView.updateTime();
        // ACTION_TIME_TICK only reaches receivers registered at runtime; onPause unregisters this
        // one, so registration and unregistration stay paired on every resume cycle.
        registerReceiver(mTimeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mTimeTickReceiver);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 副屏：type 1 为 JinPGPresentation，其余没有副屏
     */
    protected IPresentation createPresentation(int type, Context context, Display display) {
        // Callers get null for any type other than 1 and must check for it.
        if (type == 1) {
            return new JinPGPresentation(context, display);
        }
        return null;
    }
}
