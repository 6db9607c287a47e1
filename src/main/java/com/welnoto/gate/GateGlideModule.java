package com.welnoto.gate;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide 的注解处理器由此生成 com.welnoto.gate.GlideApp
 */
@GlideModule
public final class GateGlideModule extends AppGlideModule {
}
