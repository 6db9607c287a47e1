/*
 * Returns a new, empty ArrayList of LossCardModel each time it is invoked.
 */
package com.welnoto.gate.category.home

import com.welnoto.gate.model.LossCardModel

internal object LossCardListProvider : () -> List<LossCardModel> {
    override fun invoke(): List<LossCardModel> = arrayListOf()
}
