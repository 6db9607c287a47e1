/*
 * Callback that loads fetched gate records into the adapter. When the list is empty, it switches
 * the empty view to type 3 with a no-records message. A non-empty result leaves the empty view
 * untouched.
 */
package com.welnoto.gate.category.home

import com.welnoto.gate.model.ActionModel
import com.welnoto.gate.util.SyslogUtil
import com.welnoto.gate.view.ListEmptyView

class MoreRecordsHandler(private val adapter: PadMoreRecordAdapter, private val emptyView: ListEmptyView) : (List<ActionModel.ActionItem>) -> Unit {
    override fun invoke(items: List<ActionModel.ActionItem>) {
        SyslogUtil.logI("获取出校门数据成功！$items")
        adapter.setData(items)
        if (items.isEmpty()) {
            emptyView.emptyViewType = 3
            emptyView.setEmptyText("暂时没有进出校门数据")
        }
    }

}
