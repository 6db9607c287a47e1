/*
 * Each call returns a new empty list, exposed as a read-only List.
 */
package com.welnoto.gate.category.home

import com.welnoto.gate.model.LossCardModel

/**
 * 挂失卡数据列表的工厂
 */
object LossCardListFactory : () -> List<LossCardModel> {
    override fun invoke(): List<LossCardModel> = mutableListOf()
}
