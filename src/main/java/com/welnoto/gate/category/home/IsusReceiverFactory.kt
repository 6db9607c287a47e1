/*
 * Each call builds a new IsusReceiver that reaches the activity through this factory's ac.
 */
package com.welnoto.gate.category.home

/**
 * 内部类的接收器工厂
 */

class IsusReceiverFactory(val ac: PadHomeActivity) : () -> IsusReceiver {
    override fun invoke(): IsusReceiver = IsusReceiver(this)
}
