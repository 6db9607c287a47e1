/*
 * Broadcast receiver for command pushes that turns console_notify payloads into UserInfoModel
 * records on the activity reached through owner.ac. An alert record replaces the pending voice
 * queue and restarts the voice logic. Every parsed record is prepended to its independent tunnel's
 * list, or otherwise to the quick list, and always to allUserData, which is also written to the
 * cache. lostcard_notify and visitor_notify are ignored, and any other type is logged.
 */
package com.welnoto.gate.category.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.gson.Gson
import com.welnoto.gate.model.UserInfoModel
import com.welnoto.gate.util.SyslogUtil
import com.welnoto.gate.util.TimeUtil

class IsusReceiver(private val owner: IsusReceiverFactory) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.e("PadHomeActivity", "onReceive: 收到了广播")
        if (intent != null && intent.action == "net.ischool.isus.command") {
            val args = intent.getBundleExtra("args")
            // A missing args bundle gives a null type and falls through to the else branch.
            when (args?.getString("type")) {
                "console_notify" -> {
                    val content = args.getString("content")?: ""
                    SyslogUtil.logI("闸机预警收到了推送广播，content: $content")
                    Log.e("PadHomeActivity", "闸机预警收到了推送广播，content:$content")
                    // Empty content makes Gson return null, so the let block is skipped.
                    val userInfoModel = Gson().fromJson<UserInfoModel>(content, UserInfoModelTypeToken().type)
                    userInfoModel?.let {
                        userInfoModel.time = TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss")

                        if (userInfoModel.alert) {
                            // An alert preempts whatever is playing: current speech stops and the
                            // queue is left holding only this record before the voice logic
                            // restarts.
                            if (owner.ac.voiceIsPlaying) {
                                Log.d("PadHomeActivity", "停止正在播放的语音")
                                owner.ac.speechSynthesizer.stop() // 停止正在播放的语音
                            }
                            if (owner.ac.voiceInfos.isNotEmpty()) {
                                owner.ac.voiceInfos.clear()
                            }
                            owner.ac.voiceInfos.add(userInfoModel)
                            owner.ac.visitor = false
                            owner.ac.startNewLogicSecond(0)
                        }

                        // moved stays true unless some independent gate item has this tunnel_id.
                        // Each match gets the record at index 0, its adapter inserts at 0, its
                        // list scrolls to the top and its row is refreshed.
                        var moved = true
                        owner.ac.gateInfoItems.forEachIndexed { index, item ->
                            if (item.tunnel_id == userInfoModel.tunnel_id && item.independent) {
                                //如果当前接收数据是某个特定通道的数据
                                moved = false
                                //插入到该通道数据的最前面
                                item.mUserInfoModels.add(0, userInfoModel)
                                owner.ac.gateHeadAdapterLongSparseArray[item.tunnel_id.toLong()]?.insertData(0, userInfoModel)
                                owner.ac.recyclerViewLongSparseArray[item.tunnel_id.toLong()]?.scrollToPosition(0)
                                owner.ac.gateAdapter.notifyItemRangeChanged(index, 1)
                            }
                        }

                        if (moved) {
                            owner.ac.quickUserData.add(0, userInfoModel)
                        }

                        owner.ac.allUserData.add(0, userInfoModel)
                        // The cache holds the count and stores the newest record under the suffix
                        // size - 1. For example, a sixth record is stored at suffix 5 while it
                        // sits at list index 0.
                        val lastIndex = owner.ac.allUserData.size - 1
                        owner.ac.cache.put("com.welnoto.gate.category.home.HomeActivity_SIZE_KEY", owner.ac.allUserData.size.toString(), 8640000)
                        owner.ac.cache.put("com.welnoto.gate.category.home.HomeActivity_CACHE_KEY" + lastIndex, owner.ac.allUserData[0], 8640000)
                        Log.e("PadHomeActivity", "onReceive: 最后存的size：${owner.ac.allUserData.size}")
                    }
                }
                "lostcard_notify", "visitor_notify" -> {
                }
                else -> {
                    Log.e("PadHomeActivity", "onReceive: 本条推送信息type错误：$args")
                    SyslogUtil.logN("ISUS推送的消息type错误，本次type为：" + args?.getString("type"))
                    SyslogUtil.logN("本条错误信息详情为：$args")
                }
            }
        }
    }

}
