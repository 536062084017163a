/*
 * Holds process-wide SDK settings and runs one-time startup work. Each initialize entry point, and
 * the AndroidX startup initializer, funnels into initializeWithOptions. That method fills the ids
 * from explicit arguments first, then manifest meta-data, then defaults, and hands the application
 * to setup through a guard. The getters throw until a value is set. exitApp runs the registered
 * pre-handlers, finishes the task's activities, and can kill the process.
 */
package kr.co.sysavan.sscore

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Process
import androidx.startup.Initializer
import java.util.Locale
import kotlin.math.hypot

object SSCore {
    private val initializeFlag = InitGuard()
    internal val logger: SSLogger by lazy { LogUtil.getLogger {} }

    internal var cmsIdOrNull: String? = null
    /**
     * Unlike the other two ids, this one can stay null after initialization when no argument and
     * no non-blank meta-data supply it.
     */
    val cmsId: String get() {
        return cmsIdOrNull ?: throw UninitializedPropertyAccessException("lateinit property cmsId has not been initialized")
    }

    private var storeAppIdOrNull: String? = null
    val storeAppId: String get() {
        return storeAppIdOrNull ?: throw UninitializedPropertyAccessException("lateinit property storeAppId has not been initialized")
    }

    private var ssVariantOrNull: String? = null
    val ssVariant: String get() {
        return ssVariantOrNull ?: throw UninitializedPropertyAccessException("lateinit property ssVariant has not been initialized")
    }

    /**
     * Insertion-ordered set, so the same lambda instance registered twice runs only once.
     */
    private val exitAppPreHandlers = mutableSetOf<(killProcess: Boolean) -> Unit>()
    fun addExitAppPreHandler(handler: (killProcess: Boolean) -> Unit) {
        exitAppPreHandlers.add(handler)
    }

    var killProcessOnExitApp = false

    fun exitApp(activity: Activity? = ActivityTracker.currentActivity.value.get(), killProcess: Boolean = killProcessOnExitApp) {
        // Handlers run first because nothing after killProcess would execute. A null activity
        // skips only the finish step.
        exitAppPreHandlers.forEach { it.invoke(killProcess) }
        activity?.finishAffinity()
        if (killProcess) {
            Process.killProcess(Process.myPid())
        }
    }

    var isKidsForFamilyMode = true
    var isUnderKoreaLaw = Locale.getDefault().country == "KR"

    fun initialize(application: Application) {
        initializeWithOptions(application)
    }

    fun initializeWithCmsId(application: Application, cmsId: String?) {
        initializeWithOptions(application, cmsId)
    }

    fun initializeWithStoreAppId(application: Application, cmsId: String?, storeAppId: String?) {
        initializeWithOptions(application, cmsId, storeAppId)
    }

    fun initializeWithOptions(
        application: Application,
        cmsId: String? = null,
        storeAppId: String? = null,
        ssVariant: String? = null
    ) {
        // Non-null arguments overwrite values from earlier calls, while nulls keep them.
        if (cmsId != null) {
            cmsIdOrNull = cmsId
        }
        if (storeAppId != null) {
            storeAppIdOrNull = storeAppId
        }
        if (ssVariant != null) {
            ssVariantOrNull = ssVariant
        }

        val ssCoreMetadata = application.packageManager.getApplicationInfo(
            application.packageName, PackageManager.GET_META_DATA).metaData
            ?: Bundle.EMPTY // a manifest with no meta-data at all
        if (cmsIdOrNull == null) {
            ssCoreMetadata.getString("sscore.cms_id")?.also { if (it.isNotBlank()) cmsIdOrNull = it }
        }
        if (storeAppIdOrNull == null) {
            // A missing or blank key falls back to the package name, so storeAppId is always set
            // afterwards.
            ssCoreMetadata.getString("sscore.store_app_id").also { if (it.isNullOrBlank()) storeAppIdOrNull = application.packageName else storeAppIdOrNull = it }
        }
        if (ssVariantOrNull == null) {
            // Diagonal in inches: 1600/320=5 and 2560/320=8 give about 9.43, which means tablet;
            // 1080/400=2.7 and 2400/400=6 give about 6.58, which means phone.
            ssVariantOrNull = if (application.resources.displayMetrics.let { hypot(it.widthPixels / it.xdpi, it.heightPixels / it.ydpi) >= 6.9f }) "tablet" else "phone"
        }

        // The remaining setup is done only once, however often this is called.
        initializeFlag.runOnce {
            // Only the first call's application reaches this, and later calls just update the ids.
            application.parallelInitEntry()
        }
    }

    class AndroidXStartUpInitializer : Initializer<SSCore> {
        override fun create(context: Context): SSCore {
            logger.info("AndroidXStartUpInitializer:create()")
            val application = context.applicationContext as Application
            // Passes no ids, so values come from meta-data or defaults unless an explicit call
            // sets them.
            initializeWithOptions(application)
            return SSCore
        }

        override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
    }
}
