/*
 * Shows the front camera through a GLSurfaceView rendered by a GpuImage pipeline, with the screen
 * kept on at full brightness. onCreate picks one of three layouts from a preference, wires the
 * renderer to the view and hands UI events to numbered listener objects. Camera work runs as
 * lifecycleScope coroutines: permissionInitJob at creation, frontCameraFindJob on each resume once
 * CAMERA is granted, and cameraReleaseJob on each pause. updateAdBanner sizes the ad container
 * from the purchase flag and a throttled preference counter. saveImage queues a capture on the
 * renderer, and updateGlLayout resizes the GL view to the preview aspect ratio.
 */
package com.ixdedex.handmirror

import android.Manifest
import android.app.ActivityManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import callbacks.SeekChangeListener

import com.ixdedex.ui.SeekBarHorz
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.play.core.ktx.launchReview
import com.google.android.play.core.ktx.requestReview
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.max

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kr.co.sysavan.sscore.ActivityTracker
import kr.co.sysavan.sscore.readLaunchStat
import kr.co.sysavan.sscore.DeviceScreen
import kr.co.sysavan.sscore.LaunchStats
import kr.co.sysavan.sscore.LogUtil
import kr.co.sysavan.sscore.SSLogger
import kr.co.sysavan.sscore.SharedApp
import kr.co.sysavan.sspermission.SSPermissionActivityResultDelegate

import app.camera.ActionClickListener
import app.camera.PreviewSize
import app.camera.CameraHolder
import app.camera.cameraReleaseJob
import app.camera.ConsentManager
import app.camera.FadeTouchListener
import app.camera.frontCameraFindJob
import app.camera.permissionInitJob
import mirror.SaveCallback
import app.util.AppUtils
import app.camera.UiAnimationListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import gpuimage.CaptureTask
import gpuimage.GpuImage
import gpuimage.GpuImageRenderer
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import permission.PermissionChecker

import store.PurchaseState

class Act_Main : AppCompatActivity() {
    companion object {
        /**
         * Default SharedPreferences of SharedApp.sharedApplication, opened on first use; onCreate
         * reads the purchased flag from it before updateAdBanner runs.
         */
        val sharedPrefs: Lazy<SharedPreferences> = lazy { PreferenceManager.getDefaultSharedPreferences(SharedApp.sharedApplication) }

        @JvmField
        val logger: SSLogger = LogUtil.getLogger { }

        @JvmStatic
        suspend fun Act_Main.requestInAppReview() {
            delay(10000)

            // After the 10-second wait, gives up if the process is below STARTED or the tracked
            // current activity is another instance.
            if (ProcessLifecycleOwner.get().lifecycle.currentState < Lifecycle.State.STARTED ||
                ActivityTracker.currentActivity.value.get() != this
            ) return

            val preferences = AppUtils.preferences
            // A missing value becomes 0.
            val launchCount = readLaunchStat(LaunchStats.dailyLaunchCountKey) as Int? ?: 0
            if (launchCount < 5) return
            val lastReviewDlc = preferences.getInt("LAST_REVIEWED_DLC", 0)
            // A stored 0 means no earlier request and passes. A stored value from 1 to 49 returns,
            // while 50 or more passes: a stored 12 blocks, a stored 60 lets the flow continue.
            if (lastReviewDlc != 0 && lastReviewDlc < 50) return

            FirebaseCrashlytics.getInstance().log("requestInappReview")
            val reviewManager = ReviewManagerFactory.create(this)
            // The preference write and the analytics event run only if requestReview and
            // launchReview both return without throwing; the exception from exceptionOrNull is
            // discarded.
            runCatching {
                val reviewInfo = reviewManager.requestReview()
                reviewManager.launchReview(this, reviewInfo)

                preferences.edit {
                    putInt("LAST_REVIEWED_DLC", launchCount)
                }

                firebaseAnalytics.logEvent("requestInappReview", Bundle().apply {
                    putLong("daily_launch_count", launchCount.toLong())
                })
            }.exceptionOrNull()
        }
    }

    lateinit var glView: GLSurfaceView
    lateinit var whiteBG: View
    lateinit var layoutPause: View
    lateinit var layoutPlay: View
    lateinit var rlUIPanel: RelativeLayout
    lateinit var rlTouchPanelForShowUI: RelativeLayout
    lateinit var overlayLayout: RelativeLayout
    var fadeAnimation: AlphaAnimation? = null
    var statusText: TextView? = null
    @JvmField
    var seekScale: Float = 0f
    var aspectRatio: PreviewSize = PreviewSize(1, 1)
    /**
     * Built during field initialization, so the delegate is bound to this activity before onCreate
     * runs.
     */
    val permissionDelegate: SSPermissionActivityResultDelegate =
        SSPermissionActivityResultDelegate(activityResultRegistry).also {
            // Creates the lifecycle scope
            lifecycleScope
            it.lifecycleBinder.bind(this)
        }

    lateinit var firebaseAnalytics: FirebaseAnalytics

    lateinit var gpuImage: GpuImage
    lateinit var cameraLoader: CameraHolder

    //UI
    lateinit var btnPausePlay: ImageButton
    lateinit var lightButton: ImageButton
    lateinit var saveButton: ImageButton

    @JvmField
    var yuvFilter: gpuimage.YuvFilter? = null

    override public fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        window.attributes = window.attributes.apply { screenBrightness = 1f }

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val pref = AppUtils.preferences
        // A missing preference defaults to "mb", and the value is lowercased before comparison.
        val pos = (pref.getString("PauseBtnPosition", null) ?: "mb").lowercase()

        // "mb" picks activity_main and "rt" picks activity_main3; any other value falls back to
        // activity_main2.
        setContentView(if (pos == "mb") R.layout.activity_main else if (pos == "rt") R.layout.activity_main3 else R.layout.activity_main2)

        glView = findViewById(R.id.surfaceView)
        gpuImage = GpuImage().apply {
            // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is ES 2.0.
            // Below that, onCreate throws and the activity does not start.
            if ((this@Act_Main.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                    .deviceConfigurationInfo.reqGlEsVersion < 0x20000
            ) {
                throw IllegalStateException("OpenGL ES 2.0 is not supported on this phone.")
            }
            // The static handler is created only once. The no-argument Handler binds to the
            // current thread's looper, which is the main thread here.
            if (GpuImage.mainHandler == null)
                GpuImage.mainHandler = Handler()
            context = this@Act_Main
            // The renderer starts with a plain pass-through GPUImageFilter, CENTER_INSIDE scaling
            // and no image.
            renderer = GpuImageRenderer(GPUImageFilter())
            renderer.scaleType = GPUImage.ScaleType.CENTER_INSIDE
            renderer.deleteImage()
            requestRender()
        }

        gpuImage.apply {
            view = glView
            // GLSurfaceView requires the client version to be set before setRenderer, so these two
            // calls must stay in this order.
            glView.setEGLContextClientVersion(2)
            glView.setRenderer(renderer)

            // Continuous mode keeps drawing frames without waiting for requestRender calls.
            glView.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
            glView.requestRender()
        }

        rlUIPanel = findViewById(R.id.tableLayout)
        overlayLayout = findViewById(R.id.overlayLayout)
        rlTouchPanelForShowUI = findViewById(R.id.lytTouchForShowUi)


        // Both touch listeners share one animation listener. They are told apart by their last
        // argument, 0 for the panel and 1 for the show-UI overlay.
        val fadeEndListener = UiAnimationListener(this, 1)
        rlUIPanel.setOnTouchListener(FadeTouchListener(this, fadeEndListener, 0))
        rlTouchPanelForShowUI.setOnTouchListener(FadeTouchListener(this, fadeEndListener, 1))

        // Seek Bar
        findViewById<SeekBarHorz>(R.id.seekBarZoomMagnification).apply {
            // Progress runs from 0 to 100.
            max = 100
            // Brightness: seekScale = (progress - 50) / 50, so the starting progress of 55 gives
            // 0.1.
            seekScale = 5 / 50f
            progress = 55

            setOnSeekBarChangeListener(SeekChangeListener(this@Act_Main, 6))
        }

        findViewById<SeekBarHorz>(R.id.seekBarBackLightSize).apply {
            max = 100
            // The back-light seek bar starts at 0.
            progress = 0
            setOnSeekBarChangeListener(SeekChangeListener(this@Act_Main, 5))
        }

        // The pause, torch, info and save buttons each get an ActionClickListener with a distinct
        // code from 0 to 3.
        btnPausePlay = findViewById(R.id.ImageButton_PausePlay)
        btnPausePlay.setOnClickListener(ActionClickListener(this, 0))

        lightButton = findViewById(R.id.torchButton)
        lightButton.setOnClickListener(ActionClickListener(this, 1))

        findViewById<ImageButton>(R.id.ImageButton_Info)
            .setOnClickListener(ActionClickListener(this, 2))

        whiteBG = findViewById(R.id.whiteBackground)

        // Created only after gpuImage and the GL view are connected.
        cameraLoader = CameraHolder(this)

        gpuImage.renderer.deleteImage()

        statusText = findViewById(R.id.statusText)

        saveButton = findViewById(R.id.pic_capture_button)
        saveButton.setOnClickListener(ActionClickListener(this, 3))
        layoutPlay = findViewById(R.id.layout_play)
        layoutPause = findViewById(R.id.layout_pause)

        // Must run before updateAdBanner, which branches on PurchaseState.purchased.
        PurchaseState.purchased = sharedPrefs.value.getBoolean("PURCHASED_VERSION", false)
        updateAdBanner()

        // Runs in lifecycleScope, so it is cancelled if the activity is destroyed.
        lifecycleScope.launch { permissionInitJob(this@Act_Main) }
    }

    override fun onPause() {
        FirebaseCrashlytics.getInstance().log("onPause")

        // lifecycleScope starts on the main thread immediately, so the release job runs up to its
        // first suspension before super.onPause.
        lifecycleScope.launch { cameraReleaseJob(this@Act_Main) }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        FirebaseCrashlytics.getInstance().log("onResume")
        // Without CAMERA permission, onResume does not look for a camera.
        if (PermissionChecker.isGranted(Manifest.permission.CAMERA)) {
            lifecycleScope.launch { frontCameraFindJob(this@Act_Main) }
        }
    }

    /**
     * Puts either an adaptive banner or a 20dp spacer in adContainer.
     */
    fun updateAdBanner() {
        val pPanelAd = findViewById<RelativeLayout>(R.id.adContainer)
        if (!PurchaseState.purchased) {
            val pref = ConsentManager.prefsLazy.value
            val lastDecreased = pref.getLong("decreased_timemillis", 0L)
            val now = System.currentTimeMillis()
            // abs lets a clock set backwards also count as elapsed. If fewer than 300 seconds have
            // passed, no decrement happens and the spacer branch below runs.
            if (abs(now - lastDecreased) >= TimeUnit.SECONDS.toMillis(300L)) {
                val remaining = pref.getInt("remaining_counter", 0) - 1
                // Stored 2 gives remaining 1, which is saved and leaves the spacer. Stored 0 gives
                // -1, which shows the ad and returns without saving, so the stored count stays at
                // 0.
                if (remaining < 0) {
                    // A container that already has a child is left unchanged, so repeated calls do
                    // not reload a banner.
                    if (pPanelAd.childCount == 0) {
                        pPanelAd.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM

                        val (screenWidth, screenHeight) = DeviceScreen.getScreenSize(this)
                        // With density 3 and a 2400px screen height, the padding is 12px and the
                        // height is max(240, 153) + 12 = 252px.
                        val topPadding = (DeviceScreen.density * 4f + 0.5).toInt()
                        val panelHeight = max(
                            screenHeight * 10 / 100,
                            (DeviceScreen.density * 51f + 0.5).toInt()
                        ) + topPadding

                        val params = pPanelAd.layoutParams
                        params.height = panelHeight
                        pPanelAd.layoutParams = params
                        pPanelAd.setPadding(0, topPadding, 0, 0)

                        // Without started consent initialization or permission to request ads, the
                        // container is sized but stays empty, so a later call can still add the
                        // banner.
                        if (ConsentManager.initStarted.get() && ConsentManager.consentInformation.canRequestAds()) {
                            val adView = AdView(this)
                            adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                            // The banner width is in dp. For example, 1080px at density 3 gives
                            // 360.
                            val adWidth = (screenWidth / DeviceScreen.density).toInt()
                            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth))
                            ConsentManager.logger.debug("setBannerView hasPrev: ${pPanelAd.childCount}")
                            pPanelAd.removeAllViews()
                            pPanelAd.addView(adView)
                            adView.loadAd(AdRequest.Builder().build())
                        }
                    }
                    return
                }
                pref.edit {
                    putInt("remaining_counter", remaining)
                    putLong("decreased_timemillis", now)
                }
                ConsentManager.remainingCounter.value = remaining
            }
            // The 20dp spacer with no padding; at density 2.75 it is (55.0 + 0.5).toInt() = 55px.
            pPanelAd.removeAllViews()
            val params = pPanelAd.layoutParams
            params.height = (DeviceScreen.density * 20f + 0.5).toInt()
            pPanelAd.layoutParams = params
            pPanelAd.setPadding(0, 0, 0, 0)
            return
        }

        // For purchasers the container is always collapsed to the same spacer.
        pPanelAd.removeAllViews()
        val params = pPanelAd.layoutParams
        params.height = (DeviceScreen.density * 20f + 0.5).toInt()
        pPanelAd.layoutParams = params
        pPanelAd.setPadding(0, 0, 0, 0)
    }

    // Save the current image as a time-stamped JPG file
    fun saveImage() {
        // Disabled before the capture is queued, so further taps cannot queue more captures.
        saveButton.isEnabled = false

        // Indeterminate and not cancelable; it is handed to SaveCallback together with the
        // activity.
        val loadingDialog =
            ProgressDialog.show(this, "", getString(R.string.loading), true, false)

        // The file name is the current epoch milliseconds plus ".jpg".
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        val callback = SaveCallback(0, loadingDialog, this)
        val renderer = gpuImage.renderer
        val task = CaptureTask(gpuImage, fileName, callback)
        // Locks on the queue itself, so any code that synchronizes on renderer.runOnDrawEnd sees
        // each add complete.
        synchronized(renderer.runOnDrawEnd) {
            renderer.runOnDrawEnd.add(task)
        }
        // With a null gpuImage no extra render is requested, but the continuous mode set in
        // onCreate keeps drawing frames.
        renderer.gpuImage?.requestRender()
    }

    /**
     * Updates both button icons and sizes the GL view from the content view's measured size, so it
     * gives 0x0 before the first layout.
     */
    fun updateGlLayout() {
        btnPausePlay.setImageResource(
            if (gpuImage.renderer.paused) R.drawable.btn_icn_play else R.drawable.btn_icn_stop
        )

        lightButton.setImageResource(
            if (lightButton.isSelected) R.drawable.btn_flashlight_off else R.drawable.btn_flashlight)


        // GLSurfaceView 재배치
        glView.layoutParams?.apply {
            whiteBG.visibility = if (lightButton.isSelected) View.VISIBLE else View.INVISIBLE

            val backLightSizePercent = run {
                // A string preference defaulting to 50; a value that is not a number makes toInt
                // throw.
                AppUtils.preferences.getString("BackLightSize", null)?.toInt() ?: 50
            }
            // A 30% setting leaves the view at 70% of its fitted size.
            val backLightSizeFactor = 100 - backLightSizePercent

            val phoneScreen = findViewById<View>(android.R.id.content).run {
                var fitWidth = measuredWidth.toFloat()
                var fitHeight = measuredHeight.toFloat()
                val widthPerUnit = fitWidth / aspectRatio.width
                val heightPerUnit = fitHeight / aspectRatio.height
                // A 1080x1920 content view with a 3:4 ratio gives 360 and 480 per unit; width is
                // the limit, so the fitted size is 1080x1440.
                if (widthPerUnit < heightPerUnit) {
                    fitHeight = widthPerUnit * aspectRatio.height
                } else {
                    fitWidth = heightPerUnit * aspectRatio.width
                }
                Pair(fitWidth, fitHeight)
            }
            // While the torch button is selected, both sides shrink by the same factor: 70 turns
            // 1080x1440 into 756x1008.
            width =
                (phoneScreen.first * (if (lightButton.isSelected) backLightSizeFactor else 100) / 100f).toInt()
            height =
                (phoneScreen.second * (if (lightButton.isSelected) backLightSizeFactor else 100) / 100f).toInt()
            glView.layoutParams = this
        }
    }



    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Focus changes arrive after the content view has been measured, so the fitted size here
        // is not zero.
        updateGlLayout()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On request 1000 with RESULT_OK, the activity finishes and restarts with its own intent,
        // so onCreate runs again and rereads the layout and ad preferences.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Restart this activity
            val intent = intent
            finish()
            startActivity(intent)
        }
    }
}
