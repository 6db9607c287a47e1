/*
 * Works like the aux variant but uses the main image: it builds an ActionItem from uid, image and
 * message with ts 0, then opens the large-image dialog with the user's time.
 */
package com.welnoto.gate.category.home

import android.view.View

import com.welnoto.gate.model.ActionModel
import com.welnoto.gate.model.UserInfoModel

class GateHeadAdapterMoreClickListener(private val adapter: PadHomeActivity.GateHeadAdapter, private val userInfo: UserInfoModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        val item = ActionModel.ActionItem().apply {
            uid = userInfo.uid
            image = userInfo.image
            mtext = userInfo.message
            ts = 0L
        }
        adapter.activity.showMoreDialogBigImg(item, userInfo.time)
    }
}
