/*
 * Supplies a new, empty mutable list of GateInfoItem on each call.
 */
package com.welnoto.gate.category.home

import com.welnoto.gate.model.GateInfoModel

object GateInfoItemsInitializer : () -> MutableList<GateInfoModel.GateInfoItem> {
    override fun invoke() = mutableListOf<GateInfoModel.GateInfoItem>()
}
