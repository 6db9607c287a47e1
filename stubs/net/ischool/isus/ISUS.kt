// Stand-in for the ISUS device-management SDK entry: init keeps the
// context for PreferenceManager; the push service does nothing by itself (a run or test sends the
// "net.ischool.isus.command" broadcast as the SDK would).
package net.ischool.isus

import android.content.Context
import net.ischool.isus.log.Syslog

class ISUS private constructor() {

    fun startService() {
        Syslog.logI("ISUS service started")
    }

    fun stopService() {
        Syslog.logI("ISUS service stopped")
    }

    companion object {
        private val instance = ISUS()
        var context: Context? = null
            private set

        fun getInstance(): ISUS = instance

        fun init(context: Context) {
            this.context = context.applicationContext
        }
    }
}
