/*
 * Singleton function object that creates a new NetworkConnectChangedReceiver on each call.
 */
package com.welnoto.gate.category.home

import com.welnoto.gate.reciever.NetworkConnectChangedReceiver

/**
 * 网络状态变化接收器的工厂
 */
object NetworkReceiverFactory : () -> NetworkConnectChangedReceiver {
    override fun invoke(): NetworkConnectChangedReceiver = NetworkConnectChangedReceiver()
}
