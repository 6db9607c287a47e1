/*
 * Maps a mipmap id to its "_white" twin while the white skin is active, for example icon_grade to
 * icon_grade_white, and falls back to the given id when getIdentifier returns 0.
 */
package com.welnoto.gate

import skin.support.utils.SkinPreference

/**
 * 皮肤相关的资源：白色皮肤下取同名加 "_white" 的 mipmap（没有时用原来的）
 */
object ResourceHelper {

    fun getMipmapId(id: Int): Int {
        if ("white" != SkinPreference.getInstance().getSkinName()) return id
        val res = App.getAppContext().resources
        val whiteId = res.getIdentifier(res.getResourceEntryName(id) + "_white", "mipmap", res.getResourcePackageName(id))
        return if (whiteId != 0) whiteId else id
    }
}
