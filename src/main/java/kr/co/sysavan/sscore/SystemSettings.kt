package kr.co.sysavan.sscore

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object SystemSettings {
    /**
     * Opens this app's details page in system settings; if that cannot be opened, the list of
     * apps, and a failure there is ignored too.
     */
    fun openAppDetails(activity: Activity) {
        val applicationDetailsSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.parse("package:${activity.packageName}"))
        runCatching { activity.startActivity(applicationDetailsSettings) }
            .onFailure {
                runCatching { activity.startActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)) }
            }
    }
}
