/*
 * Each call returns a new empty mutable list for quick-lane user records.
 */
package com.welnoto.gate.category.home

import com.welnoto.gate.model.UserInfoModel

/**
 * 快速通道用户数据列表的工厂
 */
object QuickUserDataFactory : () -> MutableList<UserInfoModel> {
    override fun invoke(): MutableList<UserInfoModel> = mutableListOf()
}
