/*
 * Reloads cached UserInfoModel records inside an Anko async context and sorts them out. Each
 * record goes to the front of every gate item with the same tunnel_id, otherwise to quickUserData,
 * and always to allUserData. When the stored count is above zero, it then posts GetOldDataRunnable
 * to the UI thread to refresh the gate adapter.
 */
package com.welnoto.gate.category.home

import android.util.Log

import com.welnoto.gate.model.UserInfoModel

import org.jetbrains.anko.AnkoAsyncContext

class GetOldDataTask(val activity: PadHomeActivity) : (AnkoAsyncContext<PadHomeActivity>) -> Unit {
    override fun invoke(receiver: AnkoAsyncContext<PadHomeActivity>) {
        val cache = activity.getCache()
        val size = cache?.getAsString("com.welnoto.gate.category.home.HomeActivity_SIZE_KEY") ?: ""
        // A missing cache or size entry gives an empty string, which counts as zero records, so
        // nothing is loaded or posted.
        val count = if (size.isEmpty()) 0 else size.toInt()
        Log.e("PadHomeActivity", "getOldData(): size: $count")
        if (count > 0) {
            for (i in 0 until count) {
                // Entries that come back null are skipped, so gaps in the index range are
                // tolerated.
                val cached = activity.getCache()?.getAsObject("com.welnoto.gate.category.home.HomeActivity_CACHE_KEY$i") as UserInfoModel?
                if (cached != null) {
                    var isContain = false
                    activity.gateInfoItems.forEach {
                        if (it.tunnel_id == cached.tunnel_id) {
                            // Inserting at index 0 reverses cache order, so entries 0, 1 and 2 end
                            // up as 2, 1, 0. A record that matches several items is added to each
                            // of them.
                            it.mUserInfoModels.add(0, cached)
                            isContain = true
                        }
                    }
                    if (!isContain)
                        activity.quickUserData.add(0, cached)
                    activity.allUserData.add(0, cached)
                }
            }
            activity.runOnUiThread(GetOldDataRunnable(this))
        }
    }
}
