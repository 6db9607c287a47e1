package com.welnoto.gate.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import butterknife.BindView;

import com.welnoto.gate.R;
import com.welnoto.gate.util.ACache;
import com.welnoto.gate.view.TitleView;

/**
 * 平板带标题栏的页面基类
 */
public abstract class PadBaseTopActivity extends BaseActivity {

    @BindView(R.id.title_view)
    protected TitleView mTitleView;

    /** 标题栏的时间与星期，每分钟刷新 */
    private final BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mTitleView.updateTime();
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTitleView.updateTime();
        registerReceiver(mTimeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mTimeTickReceiver);
    }

    public ACache getCache() {
        return ACache.get(this);
    }
}
