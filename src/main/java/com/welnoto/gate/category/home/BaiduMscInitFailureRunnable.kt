/*
 * Runnable that shows a long toast on the task's activity saying voice alert initialization
 * failed.
 */
package com.welnoto.gate.category.home

import android.widget.Toast

class BaiduMscInitFailureRunnable(private val task: BaiduMscInitTask) : Runnable {
    override fun run() {
        Toast.makeText(task.ac, "语音预警初始化失败！", Toast.LENGTH_LONG).show()
    }

}
