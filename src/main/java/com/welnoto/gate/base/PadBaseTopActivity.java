/*
 * Tablet title-bar base that adds an ACache accessor obtained through ACache.get(this).
 */
package com.welnoto.gate.base;

import com.welnoto.gate.util.ACache;

/**
 * 平板带标题栏的页面基类
 */
public abstract class PadBaseTopActivity extends BaseTopActivity {

    public ACache getCache() {
        return ACache.get(this);
    }
}
