package kr.co.sysavan.sscore

import android.app.Activity
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import app.log.WebLogSender
import kr.co.sysavan.ssweblog.SSWebLog
import java.net.InetAddress
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The SDK start as Android runs it: the androidx.startup provider, then an activity in front.
 * Surefire gives each test class a JVM of its own, so the SDK starts here as in a new process.
 */
@RunWith(RobolectricTestRunner::class)
class SSCoreStartTest {
    @Test
    fun startSetsUpTheSdkAndExitAppRunsPreHandlersBeforeFinishing() {
        val server = SdkRun.server()
        WebLogSender.logUrl = SdkRun.url(server)
        Robolectric.setupContentProvider(InitializationProvider::class.java, SdkRun.AUTHORITY)
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, SharedApp.sharedApplication)
        assertEquals(app.packageName, SSCore.storeAppId)
        assertEquals("phone", SSCore.ssVariant)
        assertNull(SSCore.cmsIdOrNull)
        assertEquals(false, NetworkUtils.networkState.value) // seeded: Robolectric's network is not validated
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString("sscore.cms_id", "meta-cms")
        SSCore.initializeWithOptions(app) // a later call: meta-data fills what is unset, arguments win
        assertEquals("meta-cms", SSCore.cmsId)
        SSCore.initializeWithOptions(app, cmsId = "arg-cms")
        assertEquals("arg-cms", SSCore.cmsId)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SdkRun.idle()
        assertSame(activity, ActivityTracker.currentActivity.value.get())
        assertTrue(shadowOf(NetworkUtils.getConnectivityManager()).networkCallbacks.contains(NetworkUtils.networkCallback))
        SdkRun.waitFor { SdkRun.stat(intPreferencesKey("TOTAL_LAUNCH_COUNT")) == 1 }
        assertEquals(1, SdkRun.stat(LaunchStats.dailyLaunchCountKey))

        val lastLaunch = longPreferencesKey("LAST_LAUNCH_TIMEINMILLIS")
        SdkRun.io { LaunchStats.dataStore.value.edit { it.remove(lastLaunch) } }
        var finishingWhenHandlerRan: Boolean? = null
        SSCore.addExitAppPreHandler { finishingWhenHandlerRan = activity.isFinishing }
        SSCore.exitApp(activity, false)
        assertEquals(false, finishingWhenHandlerRan)
        assertTrue(activity.isFinishing)
        assertNotNull(SdkRun.stat(lastLaunch)) // saved by LaunchStats' pre-handler

        // An app whose manifest has no meta-data at all: the defaults, as for absent keys.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = null
        SSCore.cmsIdOrNull = null
        SSCore.initializeWithOptions(app)
        assertNull(SSCore.cmsIdOrNull)
        SdkConfig.init(app)
        assertEquals(app.packageName, SdkConfig.storeAppId)
        assertSame(WebLogSender, SSWebLog.AndroidXStartUpInitializer().create(app))
        server.shutdown()
    }
}

/** What the SDK tests share: the start, the process going to front / back, the log server on 127.0.0.1. */
internal object SdkRun {
    const val AUTHORITY = "com.ixdedex.handmirror.androidx-startup"
    private val process get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    /** Starts the SDK (only the first start in a sandbox does anything) and empties the web-log queue and prefs. */
    fun start(server: MockWebServer? = null) {
        Robolectric.setupContentProvider(InitializationProvider::class.java, AUTHORITY)
        background()
        if (server != null) WebLogSender.logUrl = url(server)
        WebLogSender.sendDebouncer.job?.cancel()
        io { WebLogSender.logDao.deleteUpTo(Long.MAX_VALUE) }
        WebLogSender.preferences.edit().clear().commit()
    }

    // ProcessLifecycleOwner follows the activities of the Application it was first attached to, which under
    // Robolectric is the first test's; so the process is moved the way ProcessLifecycleOwner moves it.
    fun foreground() { process.handleLifecycleEvent(Lifecycle.Event.ON_START); idle() }
    fun background() { process.handleLifecycleEvent(Lifecycle.Event.ON_STOP); idle() }

    /** Android's report of a validated default network to the callback registered while in front. */
    fun online() {
        val cm = NetworkUtils.getConnectivityManager()
        val caps = ShadowNetworkCapabilities.newInstance()
        intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED).forEach { shadowOf(caps).addCapability(it) }
        NetworkUtils.networkCallback!!.onCapabilitiesChanged(cm.activeNetwork!!, caps)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
    fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }
    fun stat(key: androidx.datastore.preferences.core.Preferences.Key<*>) = runBlocking { readLaunchStat(key) }
    fun rows() = io { WebLogSender.logDao.getLogs(100) }

    fun waitFor(seconds: Int = 5, check: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $seconds s")
            idle(); Thread.sleep(20)
        }
    }

    /** The log server: answers 200 to every request. */
    fun server() = MockWebServer().apply {
        dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = MockResponse() }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    fun url(server: MockWebServer) = "http://127.0.0.1:${server.port}/log"

    /** The `data` form field of the next POST, or null when none comes within the time. */
    fun posted(server: MockWebServer, seconds: Long = 4): JSONObject? =
        server.takeRequest(seconds, TimeUnit.SECONDS)?.body?.readUtf8()
            ?.let { JSONObject(URLDecoder.decode(it.removePrefix("data="), "UTF-8")) }

    fun events(data: JSONObject?) = data!!.getJSONArray("log").let { a -> List(a.length()) { a.getJSONObject(it) } }
}
