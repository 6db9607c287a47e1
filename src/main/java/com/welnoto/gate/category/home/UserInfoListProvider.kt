/*
 * Returns a new, empty, mutable ArrayList of UserInfoModel on every invocation.
 */
package com.welnoto.gate.category.home

import com.welnoto.gate.model.UserInfoModel

internal object UserInfoListProvider : () -> MutableList<UserInfoModel> {
    override fun invoke(): MutableList<UserInfoModel> = arrayListOf()
}
