/*
 * Completion callback for the refuse request that only hides the loading indicator.
 */
package com.welnoto.gate.category.home

internal class RefuseFinallyAction(private val owner: RefuseClickListener) : () -> Unit {
    override fun invoke() {
        owner.activity.dismissLoading()
    }

}
