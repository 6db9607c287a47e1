// Stand-in for the ISUS SDK's InitActivity: applies the device
// settings from the JSON file named by the system property "isus.settings" (else files/isus-settings.json)
// to PreferenceManager; RESULT_OK, or RESULT_CANCELED when the file or its server is missing.
package net.ischool.isus.activity

import android.app.Activity
import android.os.Bundle
import net.ischool.isus.preference.PreferenceManager
import org.json.JSONObject
import java.io.File

class InitActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val file = System.getProperty("isus.settings")?.let { File(it) } ?: File(filesDir, "isus-settings.json")
        try {
            val s = JSONObject(file.readText())
            val p = PreferenceManager.getInstance()
            p.server = s.getString("server")
            p.protocal = s.optString("protocal", "http")
            p.schoolId = s.optString("schoolId")
            p.schoolName = s.optString("schoolName")
            p.schoolLogo = s.optString("schoolLogo")
            p.CMDB = s.optString("cmdb")
            p.token = s.optString("token")
            p.displayModel = s.optString("displayModel", "1")
            p.cReaderType = s.optInt("cReaderType", -1)
            p.lockScreen = s.optInt("lockScreen")
            p.tunnelId = s.optInt("tunnelId")
            p.initialized = true
            setResult(RESULT_OK)
        } catch (e: Exception) {
            setResult(RESULT_CANCELED)
        }
        finish()
    }
}
