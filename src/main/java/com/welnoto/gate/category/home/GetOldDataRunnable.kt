/*
 * Hands the activity's gateInfoItems to gateAdapter; GetOldDataTask posts it to the UI thread.
 */
package com.welnoto.gate.category.home

class GetOldDataRunnable(private val task: GetOldDataTask) : Runnable {
    override fun run() = task.activity.gateAdapter.setData(task.activity.gateInfoItems)

}
