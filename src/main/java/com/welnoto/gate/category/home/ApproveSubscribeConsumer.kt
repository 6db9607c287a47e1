/*
 * Shows the loading indicator when the approve request is subscribed; the other Approve handlers
 * hide it.
 */
package com.welnoto.gate.category.home

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class ApproveSubscribeConsumer(private val owner: ApproveClickListener) : Consumer<Disposable> {
    override fun accept(disposable: Disposable?) {
        owner.activity.showLoading()
    }
}
