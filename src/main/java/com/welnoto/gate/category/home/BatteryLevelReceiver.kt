/*
 * Battery broadcast receiver that works out the charge percentage from the level and scale extras.
 * The first time that percentage is 20% or lower, it shows the activity's low-battery dialog.
 */
package com.welnoto.gate.category.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BatteryLevelReceiver(private val factory: BatteryReceiverFactory) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val level = intent?.getIntExtra("level", 0) ?: 0
        val scale = intent?.getIntExtra("scale", 0) ?: 0
        // A missing or zero scale would break the division, so the broadcast is skipped.
        if (scale <= 0) {
            return
        }
        // For example, level 15 and scale 75 give 20, which triggers the dialog; hasBeenLowBattery
        // then keeps it from showing again.
        val percentage = (level.toFloat() / scale * 100).toInt()
        if (percentage <= 20 && !factory.activity.hasBeenLowBattery) {
            factory.activity.showElectricityTipDialog()
            factory.activity.hasBeenLowBattery = true
        }
    }

}
