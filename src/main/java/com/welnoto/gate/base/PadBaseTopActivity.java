package com.welnoto.gate.base;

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

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    public ACache getCache() {
        return ACache.get(this);
    }
}
