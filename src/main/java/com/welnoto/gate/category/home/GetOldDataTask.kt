package com.welnoto.gate.category.home

import android.util.Log

import com.welnoto.gate.model.UserInfoModel

import org.jetbrains.anko.AnkoAsyncContext

class GetOldDataTask(val activity: PadHomeActivity) : (AnkoAsyncContext<PadHomeActivity>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<PadHomeActivity>) {
        val cache = activity.getCache()
        val size = cache?.getAsString("com.welnoto.gate.category.home.HomeActivity_SIZE_KEY") ?: ""
        // A missing size counts as zero; non-numeric text throws.
        val mCount = if (size.isEmpty()) 0 else size.toInt()
        Log.e("PadHomeActivity", "getOldData(): size: $mCount")
        if (mCount > 0) {
            // Each entry goes to the front, so index 0 ends up last.
            for (i in 0 until mCount) {
                val temp = activity.getCache()?.getAsObject("com.welnoto.gate.category.home.HomeActivity_CACHE_KEY$i") as UserInfoModel?
                if (temp != null) {
                    var isContain = false
                    activity.gateInfoItems.forEach {
                        if (it.tunnel_id == temp.tunnel_id) {
                            it.mUserInfoModels.add(0, temp)
                            isContain = true
                        }
                    }
                    // Entries whose tunnel matches no gate go to quickUserData.
                    if (!isContain)
                        activity.quickUserData.add(0, temp)
                    activity.allUserData.add(0, temp)
                }
            }
            // The adapter refresh runs on the UI thread.
            activity.runOnUiThread(GetOldDataRunnable(this))
        }
    }
}
