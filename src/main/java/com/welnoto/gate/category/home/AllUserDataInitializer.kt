/*
 * Supplies a new, empty mutable list of UserInfoModel on every call.
 */
package com.welnoto.gate.category.home

import com.welnoto.gate.model.UserInfoModel

object AllUserDataInitializer : () -> MutableList<UserInfoModel> {
    override fun invoke() = mutableListOf<UserInfoModel>()
}
