package com.welnoto.gate.util

import android.content.Context
import android.util.Log
import com.hikvision.dmb.system.InfoSystemApi
import java.io.File
import java.io.FileOutputStream

// Only Hikvision hardware provides the system API; elsewhere the call throws.
fun isHikDevice() = try {
    // Only whether this throws matters; the returned type is ignored.
    InfoSystemApi.getMotherboardType()
    true
} catch (e: Exception) {
    false
}

// Copies the bundled Hikvision native libraries from assets/hik into the app's lib directory.
fun Context.copyHikLib() {
    // The first failure stops the remaining copies and is only logged.
    try {
        val list = this.assets.list("hik") ?: return
        for (filename in list) {
            // Each file is written to /data/data/<package>/lib, overwriting any existing file of
            // that name.
            val file = File(String.format("/data/data/$packageName/lib/$filename"))
            this.assets.open("hik/$filename").use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(1024)
                    var len = input.read(buffer)
                    // A read of -1 marks end of stream.
                    while (len > 0) {
                        output.write(buffer, 0, len)
                        len = input.read(buffer)
                    }
                }
            }
        }
    } catch (e: Exception) {
        Log.e("HIK", "拷贝海康专有SO库失败，身份证识别功能不可用！！！(${e.message})")
        SyslogUtil.logE("拷贝海康专有SO库失败，身份证识别功能不可用！！！(${e.message})")
    }
}
