/*
 * Click handler that puts the user's uid, aux_image and message into a new ActionItem with ts 0.
 * It then opens the activity's large-image dialog with that item and the user's time.
 */
package com.welnoto.gate.category.home

import android.view.View

import com.welnoto.gate.model.ActionModel
import com.welnoto.gate.model.UserInfoModel

class GateHeadAdapterAuxMoreClickListener(private val adapter: PadHomeActivity.GateHeadAdapter, private val userInfo: UserInfoModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        val item = ActionModel.ActionItem().apply {
            uid = userInfo.uid
            image = userInfo.aux_image
            mtext = userInfo.message
            ts = 0L
        }
        adapter.activity.showMoreDialogBigImg(item, userInfo.time)
    }
}
