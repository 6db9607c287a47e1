/*
 * Shows the loading indicator when the refuse request is subscribed; the other Refuse handlers
 * hide it.
 */
package com.welnoto.gate.category.home

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class RefuseSubscribeConsumer(private val owner: RefuseClickListener) : Consumer<Disposable> {
    override fun accept(disposable: Disposable?) {
        owner.activity.showLoading()
    }
}
