/*
 * Each call returns a new empty LongSparseArray of RecyclerViews keyed by long.
 */
package com.welnoto.gate.category.home

import android.util.LongSparseArray

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView 的 map 工厂
 */
object RecyclerViewMapFactory : () -> LongSparseArray<RecyclerView> {
    override fun invoke(): LongSparseArray<RecyclerView> = LongSparseArray()
}
