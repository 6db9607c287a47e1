/*
 * Each call builds a new BatteryLevelReceiver tied to this factory's activity.
 */
package com.welnoto.gate.category.home

import android.content.BroadcastReceiver

class BatteryReceiverFactory(val activity: PadHomeActivity) : () -> BroadcastReceiver {
    override fun invoke() = BatteryLevelReceiver(this)

}
