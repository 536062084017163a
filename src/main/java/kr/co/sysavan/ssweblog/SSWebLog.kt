/*
 * Connects the web-log setup to androidx App Startup, running after SSCore's initializer. It reads
 * an opt-out flag from the manifest meta-data and, unless the flag is false, runs the settings
 * loader once. In both cases it returns the WebLogSender object as the component's result.
 */
package kr.co.sysavan.ssweblog

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.startup.Initializer
import kr.co.sysavan.sscore.SSCore
import kr.co.sysavan.sscore.SharedApp
import app.log.SettingsInitLambda
import app.log.WebLogSender

@Suppress("unused")
class SSWebLog {
    class AndroidXStartUpInitializer : Initializer<WebLogSender> {
        override fun create(context: Context): WebLogSender {
            WebLogSender.logger.debug("AndroidXStartUpInitializer:create()")
            val sharedApplication = SharedApp.sharedApplication
            val applicationInfo = sharedApplication.packageManager.getApplicationInfo(
                sharedApplication.packageName,
                PackageManager.GET_META_DATA
            )
            // A missing meta-data bundle or key counts as true, so setup runs unless the manifest
            // sets this key to false.
            val autoInitialize = (applicationInfo.metaData ?: Bundle.EMPTY).getBoolean("ssweblog.auto_initialize", true)
            if (!autoInitialize) {
                return WebLogSender
            }
            // Reads the settings from the app meta-data, once, on the caller's thread
            WebLogSender.initGuard.runOnce(SettingsInitLambda(3))
            return WebLogSender
        }

        override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
            SSCore.AndroidXStartUpInitializer::class.java,
        )
    }
}
