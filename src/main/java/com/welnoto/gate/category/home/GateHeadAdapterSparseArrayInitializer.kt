/*
 * Supplies a new, empty LongSparseArray of GateHeadAdapter, keyed by long, on each call.
 */
package com.welnoto.gate.category.home

import android.util.LongSparseArray

object GateHeadAdapterSparseArrayInitializer : () -> LongSparseArray<PadHomeActivity.GateHeadAdapter> {
    override fun invoke() = LongSparseArray<PadHomeActivity.GateHeadAdapter>()
}
