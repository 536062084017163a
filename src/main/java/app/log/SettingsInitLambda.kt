/*
 * Groups four no-argument functions in one class, and the constructor variant picks which one
 * runs. The branches read the app's version name, fetch the log DAO, open the private preferences
 * file, or load the meta-data settings and start automatic logging. The first three are exposed as
 * companion instances, while the startup initializer builds variant 3 directly. The settings
 * branch writes WebLogSender fields, so those fields keep their earlier values until it runs.
 */
package app.log

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import compat.getPackageInfoCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kr.co.sysavan.sscore.SharedApp
import kr.co.sysavan.ssweblog.AutoLogManager
import kr.co.sysavan.ssweblog.db.WebLogDatabase

internal class SettingsInitLambda internal constructor(private val variant: Int) : Function0<Any?> {
    override fun invoke(): Any? =
        when (variant) {
            // Returns the installed package's versionName, which can be null; flag 0 requests no
            // extra package details.
            0 ->
                SharedApp.sharedApplication
                    .let { app ->
                        app.packageManager.getPackageInfoCompat(
                            app.packageName,
                            0
                        )
                    }.versionName

            1 ->
            {
                // Blocks the calling thread until the database and its DAO are obtained on the IO
                // dispatcher, so a call on the main thread stalls it for that time.
                runBlocking(Dispatchers.IO) {
                    WebLogDatabase.getInstance()
                        .logDao()
                }
            }

            // Opens the preferences file named ssweblog, readable only by this app.
            2 ->
                SharedApp.sharedApplication
                    .getSharedPreferences("ssweblog", Context.MODE_PRIVATE)

            // Loads the settings from the app meta-data and starts the automatic logging
            else -> {
                // Each read passes the current WebLogSender value as its fallback, so a key
                // missing from the meta-data leaves that setting as it was.
                WebLogSender.logUrl = SharedApp.appMetaData.getString("ssweblog.api_url", WebLogSender.logUrl)
                WebLogSender.autoLogNruEnabled =
                    SharedApp.appMetaData.getBoolean("ssweblog.auto_log_nru_enabled", WebLogSender.autoLogNruEnabled)

                WebLogSender.autoLogStartAppEnabled = SharedApp.appMetaData.getBoolean(
                    "ssweblog.auto_log_start_app_enabled",
                    WebLogSender.autoLogStartAppEnabled
                )

                WebLogSender.autoLogTtsEnabled =
                    SharedApp.appMetaData.getBoolean("ssweblog.auto_log_tts_enabled", WebLogSender.autoLogTtsEnabled)

                WebLogSender.logger.info(
                    "SSWebLog initialized.\n" +
                    "apiUrl : ${WebLogSender.logUrl} \n" +
                    "autoLogNRUEnabled : ${WebLogSender.autoLogNruEnabled} \n" +
                    "autoLogStartAppEnabled : ${WebLogSender.autoLogStartAppEnabled} \n" +
                    "autoLogTTSEnabled : ${WebLogSender.autoLogTtsEnabled}"
                )

                // The settings are assigned before the observer is registered, and addObserver on
                // this lifecycle must run on the main thread.
                ProcessLifecycleOwner.get().lifecycle.addObserver(AutoLogManager)
                Unit
            }
        }

    companion object {
        internal val versionNameGetter = SettingsInitLambda(0)
        internal val logDaoGetter = SettingsInitLambda(1)
        internal val prefsGetter = SettingsInitLambda(2)
    }
}
