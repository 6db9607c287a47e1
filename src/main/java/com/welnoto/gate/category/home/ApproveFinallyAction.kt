/*
 * Completion callback for the approve request that only hides the loading indicator.
 */
package com.welnoto.gate.category.home

internal class ApproveFinallyAction(private val owner: ApproveClickListener) : () -> Unit {
    override fun invoke() {
        owner.activity.dismissLoading()
    }

}
