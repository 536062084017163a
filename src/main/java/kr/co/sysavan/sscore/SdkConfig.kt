package kr.co.sysavan.sscore

import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import java.util.Locale
import kotlin.math.sqrt

/**
 * SDK initialization entry point.
 */
object SdkConfig {
    const val DEVICE_TYPE_PHONE = "phone"
    const val DEVICE_TYPE_TABLET = "tablet"

    var cmsId: String? = null
        private set
    var storeAppId: String? = null
        private set
    /**
     * Setting this before init overrides the screen-size check, which only runs while it is null.
     */
    var deviceType: String? = null

    private val initGuard = InitGuard()
    val loggerLazy = lazy(ProviderFactory.LOG_CONFIG)
    val listeners = LinkedHashSet<Any?>()
    /**
     * Read once, when the object is first touched. Later locale changes are not seen.
     */
    val isKorea = Locale.getDefault().country.uppercase() == "KR"

    /**
     * Initialize the SDK.
     *
     * @param application The application instance.
     * @param cmsId CMS ID; when not set, the "sscore.cms_id" meta-data is used.
     */
    fun init(application: Application, cmsId: String? = null) {
        // An explicit cmsId wins. A null argument keeps any earlier value rather than clearing it.
        cmsId?.let { this.cmsId = it }

        val appInfo = application.packageManager
            .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
        val metaData = appInfo.metaData
            ?: Bundle.EMPTY // a manifest with no meta-data at all

        // Blank or absent meta-data leaves cmsId null.
        if (this.cmsId == null) {
            this.cmsId = (metaData.getString("sscore.cms_id") ?: "").takeIf { it.isNotBlank() }
        }

        if (storeAppId == null) {
            // Blank or absent meta-data falls back to the package name. Once set, later init calls
            // keep it.
            storeAppId = (metaData.getString("sscore.store_app_id") ?: "").takeIf { it.isNotBlank() } ?: application.packageName
        }

        if (deviceType == null) {
            // Screen diagonal in inches decides between tablet and phone.
            val displayMetrics = application.resources.displayMetrics
            // Pixels over dpi gives inches per side. For example, 1200x1920 at 240 dpi is 5 by 8
            // inches, a diagonal of about 9.4, so the device counts as a tablet.
            val widthInches = displayMetrics.widthPixels / displayMetrics.xdpi
            val heightInches = displayMetrics.heightPixels / displayMetrics.ydpi
            deviceType = if (sqrt((heightInches * heightInches + widthInches * widthInches).toDouble()) >= 6.9) DEVICE_TYPE_TABLET else DEVICE_TYPE_PHONE
        }

        initGuard.runOnce { application.parallelInitEntry() }
    }
}
