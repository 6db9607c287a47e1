// Stand-in for the ISUS SDK's PreferenceManager: the device settings,
// kept in SharedPreferences of the context given to ISUS.init; InitActivity fills them.
package net.ischool.isus.preference

import android.content.Context
import net.ischool.isus.ISUS

class PreferenceManager private constructor(context: Context) {

    private val sp = context.getSharedPreferences("isus", Context.MODE_PRIVATE)

    private fun str(key: String) = sp.getString(key, "") ?: ""
    private fun put(key: String, value: String) = sp.edit().putString(key, value).apply()
    private fun put(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    var initialized: Boolean
        get() = sp.getBoolean("initialized", false)
        set(value) = sp.edit().putBoolean("initialized", value).apply()
    var server: String get() = str("server"); set(value) = put("server", value)
    var protocal: String get() = str("protocal"); set(value) = put("protocal", value)
    var schoolId: String get() = str("schoolId"); set(value) = put("schoolId", value)
    var schoolName: String get() = str("schoolName"); set(value) = put("schoolName", value)
    var schoolLogo: String get() = str("schoolLogo"); set(value) = put("schoolLogo", value)
    var CMDB: String get() = str("cmdb"); set(value) = put("cmdb", value)
    var token: String get() = str("token"); set(value) = put("token", value)
    var displayModel: String get() = str("displayModel"); set(value) = put("displayModel", value)
    var lockScreen: Int get() = sp.getInt("lockScreen", 0); set(value) = put("lockScreen", value)
    var cReaderType: Int get() = sp.getInt("cReaderType", -1); set(value) = put("cReaderType", value)
    var tunnelId: Int get() = sp.getInt("tunnelId", 0); set(value) = put("tunnelId", value)

    companion object {
        fun getInstance() = PreferenceManager(ISUS.context!!)
    }
}
