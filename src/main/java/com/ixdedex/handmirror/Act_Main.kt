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

import kr.co.sysavan.sscore.ActivityMonitor
import kr.co.sysavan.sscore.DeviceScreen
import kr.co.sysavan.sscore.LaunchStats
import kr.co.sysavan.sscore.LoggerProvider
import kr.co.sysavan.sscore.SSLogger
import kr.co.sysavan.sspermission.SSPermissionActivityResultDelegate

import listeners.Callback

import app.camera.ActionClickListener
import mirror.AspectRatio
import app.camera.CameraHolder
import app.camera.CameraLaunchJob
import app.camera.ConsentManager
import app.camera.FadeTouchListener
import app.camera.FrontCameraFindJob
import mirror.LoggerSetup
import app.camera.PermissionInitJob
import app.camera.PrefsLoader
import mirror.SaveCallback
import app.camera.SettingsFragment
import app.camera.UiAnimationListener

import permission.PermissionChecker

import store.PurchaseState

class Act_Main : f.h_2() {
    companion object {
        val sharedPrefs: Lazy<SharedPreferences> = lazy(PrefsLoader(0))

        val logger: SSLogger = LoggerProvider.create(LoggerSetup(0))

        @JvmStatic
        suspend fun Act_Main.requestInAppReview() {
            // Waits 10 seconds so the prompt does not appear right at startup. The checks below
            // run after the wait, when the app may have gone to the background or another activity
            // may be on top.
            delay(10000)

            if (ProcessLifecycleOwner.get().lifecycle.currentState < Lifecycle.State.STARTED ||
                ActivityMonitor.currentActivity.value.get() != this
            ) return

            val preferences = SettingsFragment.getPref()
            val launchCount = LaunchStats.get(LaunchStats.dailyLaunchCount) as Int? ?: 0
            if (launchCount < 5) return
            val lastReviewDlc = preferences.getInt("LAST_REVIEWED_DLC", 0)
            // 0 means a review was never requested. A stored count from 1 to 49 stops any further
            // request; a stored count of 50 or more lets it through again.
            if (lastReviewDlc != 0 && lastReviewDlc < 50) return

            G0.a_2.o().log("requestInappReview")
            val reviewManager = ReviewManagerFactory.create(this)
            // Any failure in requesting or launching the review is discarded. The preference and
            // the analytics event are written only if launchReview returns normally.
            runCatching {
                val skipAnalytics = false
                val reviewInfo = reviewManager.requestReview()
                reviewManager.launchReview(this, reviewInfo)

                preferences.edit {
                    putInt("LAST_REVIEWED_DLC", launchCount)
                }

                if (!skipAnalytics) {
                    firebaseAnalytics.logEvent("requestInappReview", Bundle().apply {
                        putLong("daily_launch_count", launchCount.toLong())
                    })
                }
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
    var seekScale: Float = 0f
    var aspectRatio: AspectRatio = AspectRatio(1, 1)
    val permissionDelegate: SSPermissionActivityResultDelegate =
        SSPermissionActivityResultDelegate(activityResultRegistry).also {
            // Creates the lifecycle scope
            lifecycleScope
            it.lifecycleBinder.bind(this)
        }

    lateinit var firebaseAnalytics: FirebaseAnalytics

    lateinit var gpuImage: h3.b_2
    lateinit var controller: CameraHolder

    //UI
    lateinit var btnPausePlay: ImageButton
    lateinit var btnLight: ImageButton
    lateinit var btnSave: ImageButton

    var stateHolder: z3.h_2? = null

    override public fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the screen stays on from the first frame. The brightness
        // below is pinned at full.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        window.attributes = window.attributes.apply { screenBrightness = 1f }

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val pref = SettingsFragment.getPref()
        val pos = (pref.getString("PauseBtnPosition", null) ?: "mb").lowercase()

        // Any stored value other than "mb" or "rt" falls back to activity_main2. The comparison is
        // case-insensitive because the value is lowercased.
        setContentView(if (pos == "mb") R.layout.activity_main else if (pos == "rt") R.layout.activity_main3 else R.layout.activity_main2)

        glView = findViewById(R.id.surfaceView)
        gpuImage = h3.b_2().apply {
            // reqGlEsVersion packs the major version in the high 16 bits, so 0x20000 is ES 2.0.
            if ((this@Act_Main.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                    .deviceConfigurationInfo.reqGlEsVersion < 0x20000
            ) {
                throw IllegalStateException("OpenGL ES 2.0 is not supported on this phone.")
            }
            if (h3.b_2.t_3 == null)
                h3.b_2.t_3 = Handler()
            q = this@Act_Main
            r = z3.g(z3.f_2("varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}"))
            val g3 = r as z3.g
            g3.A = 1
            g3.e(e0.W_2(g3, 20))
            q()
        }

        gpuImage.apply {
            s = glView
            glView.setEGLContextClientVersion(2)
            (s as GLSurfaceView).setRenderer(r as z3.g)

            (s as GLSurfaceView).renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
            (s as GLSurfaceView).requestRender()
        }

        rlUIPanel = findViewById(R.id.tableLayout)
        overlayLayout = findViewById(R.id.overlayLayout)
        rlTouchPanelForShowUI = findViewById(R.id.lytTouchForShowUi)


        val listener0 = UiAnimationListener(this, 1)
        rlUIPanel.setOnTouchListener(FadeTouchListener(this, listener0, 0))
        rlTouchPanelForShowUI.setOnTouchListener(FadeTouchListener(this, listener0, 1))

        // Seek Bar
        findViewById<SeekBarHorz>(R.id.seekBarZoomMagnification).apply {
            max = 100
            // The zoom scale per progress step is 0.1, so the starting progress of 55 corresponds
            // to 5.5.
            seekScale = 5 / 50f
            progress = 55

            setOnSeekBarChangeListener(Callback(this@Act_Main, 6))
        }

        findViewById<SeekBarHorz>(R.id.seekBarBackLightSize).apply {
            max = 100
            progress = 0
            setOnSeekBarChangeListener(SeekChangeListener(this@Act_Main, 5))
        }

        btnPausePlay = findViewById(R.id.ImageButton_PausePlay)
        btnPausePlay.setOnClickListener(ActionClickListener(this, 0))

        btnLight = findViewById(R.id.torchButton)
        btnLight.setOnClickListener(ActionClickListener(this, 1))

        findViewById<ImageButton>(R.id.ImageButton_Info)
            .setOnClickListener(ActionClickListener(this, 2))

        whiteBG = findViewById(R.id.whiteBackground)

        controller = CameraHolder(this)

        (gpuImage.r as z3.g).d()

        statusText = findViewById(R.id.statusText)

        btnSave = findViewById(R.id.pic_capture_button)
        btnSave.setOnClickListener(ActionClickListener(this, 3))
        layoutPlay = findViewById(R.id.layout_play)
        layoutPause = findViewById(R.id.layout_pause)

        // Must be set before updateAdBanner, which reads PurchaseState.purchased.
        PurchaseState.purchased = sharedPrefs.value.getBoolean("PURCHASED_VERSION", false)
        updateAdBanner()

        lifecycleScope.launch(block = PermissionInitJob(this))
    }

    override fun onPause() {
        G0.a_2.o().log("onPause")

        lifecycleScope.launch(block = CameraLaunchJob(this))
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        G0.a_2.o().log("onResume")
        // The front camera is looked up only once the CAMERA permission is held. Otherwise
        // PermissionInitJob from onCreate handles the permission.
        if (PermissionChecker.isGranted(Manifest.permission.CAMERA)) {
            lifecycleScope.launch(block = FrontCameraFindJob(this))
        }
    }

    fun updateAdBanner() {
        val pPanelAd = findViewById<RelativeLayout>(R.id.adContainer)
        if (!PurchaseState.purchased) {
            val pref = ConsentManager.pref
            val lastDecreased = pref.getLong("decreased_timemillis", 0L)
            val now = System.currentTimeMillis()
            // Counts down at most once per 300 seconds. abs also lets a clock moved backwards
            // count as elapsed time.
            if (abs(now - lastDecreased) >= TimeUnit.SECONDS.toMillis(300L)) {
                val remaining = pref.getInt("remaining_counter", 0) - 1
                // The banner appears only once the counter would go below 0, and -1 is never
                // stored. For example, a stored counter of 1 is saved as 0 on one eligible call,
                // and the next eligible call shows the ad. A call within 300 seconds of the last
                // decrement takes the hidden path below, even when the counter is 0.
                if (remaining < 0) {
                    // An existing child is kept as is, so repeated calls do not reload the banner.
                    if (pPanelAd.childCount == 0) {
                        pPanelAd.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM

                        val (screenWidth, screenHeight) = DeviceScreen.screenSize(this)
                        // Adding 0.5 before toInt rounds the pixel value to the nearest integer.
                        val topPadding = (DeviceScreen.density * 4f + 0.5).toInt()
                        // The panel is the larger of 10% of the screen height or 51dp, plus 4dp of
                        // padding. With density 2 and a height of 1600px: max(160, 102) + 8 =
                        // 168px.
                        val panelHeight = max(
                            screenHeight * 10 / 100,
                            (DeviceScreen.density * 51f + 0.5).toInt()
                        ) + topPadding

                        val params = pPanelAd.layoutParams
                        params.height = panelHeight
                        pPanelAd.layoutParams = params
                        pPanelAd.setPadding(0, topPadding, 0, 0)

                        if (ConsentManager.initialized.get() && ConsentManager.consent.canShowAds()) {
                            val adView = AdView(this)
                            adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                            // The adaptive banner size API takes the width in dp, not in pixels.
                            val adWidth = (screenWidth / DeviceScreen.density).toInt()
                            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth))
                            ConsentManager.logger.d("setBannerView hasPrev: ${pPanelAd.childCount}")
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
            // Hidden state: no ad is shown, and a 20dp strip is kept.
            pPanelAd.removeAllViews()
            val params = pPanelAd.layoutParams
            params.height = (DeviceScreen.density * 20f + 0.5).toInt()
            pPanelAd.layoutParams = params
            pPanelAd.setPadding(0, 0, 0, 0)
            return
        }

        pPanelAd.removeAllViews()
        val params = pPanelAd.layoutParams
        params.height = (DeviceScreen.density * 20f + 0.5).toInt()
        pPanelAd.layoutParams = params
        pPanelAd.setPadding(0, 0, 0, 0)
    }

    // Save the current image as a time-stamped JPG file
    fun saveImage() {
        // Disabling the button prevents a second save before this one completes. The dialog cannot
        // be cancelled by the user.
        btnSave.isEnabled = false

        val loadingDialog =
            ProgressDialog.show(this, "", getString(R.string.loading), true, false)

        // The file name is the current time in milliseconds.
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        val callback = SaveCallback(0, loadingDialog, this)
        val renderer = gpuImage.r as z3.g
        val task = z3.b_2(gpuImage, fileName, callback, 0)
        // Locks on the queue itself, so any code that synchronizes on renderer.p sees each add
        // complete.
        synchronized(renderer.p) {
            renderer.p.add(task)
        }
        renderer.b?.q()
    }

    fun updateGlLayout() {
        btnPausePlay.setImageResource(
            if ((gpuImage.r as z3.g).r) R.drawable.btn_icn_play else R.drawable.btn_icn_stop
        )

        btnLight.setImageResource(
            if (btnLight.isSelected) R.drawable.btn_flashlight_off else R.drawable.btn_flashlight)


        // GLSurfaceView 재배치
        glView.layoutParams?.apply {
            whiteBG.visibility = if (btnLight.isSelected) View.VISIBLE else View.INVISIBLE

            val backLightSizePercent = run {
                // The value is stored as a string. A non-numeric value makes toInt throw. A
                // missing value defaults to 50.
                SettingsFragment.getPref().getString("BackLightSize", null)?.toInt() ?: 50
            }
            // With the light on, the view shrinks to (100 - BackLightSize)% so the white
            // background shows around it.
            val backLightSizeFactor = 100 - backLightSizePercent

            // Fits the largest aspectRatio box inside the content view. For a 1080x1920 view at
            // 1:1, the result is 1080x1080. With the light on and BackLightSize 30, it becomes
            // 756x756.
            val phoneScreen = findViewById<View>(android.R.id.content).run {
                // Measured sizes are 0 before the first layout pass. Calling this from
                // onWindowFocusChanged gives real values.
                var w1 = measuredWidth.toFloat()
                var h1 = measuredHeight.toFloat()
                val w2 = w1 / aspectRatio.width
                val h2 = h1 / aspectRatio.height
                if (w2 < h2) {
                    h1 = w2 * aspectRatio.height
                } else {
                    w1 = h2 * aspectRatio.width
                }
                Pair(w1, h1)
            }
            width =
                (phoneScreen.first * (if (btnLight.isSelected) backLightSizeFactor else 100) / 100f).toInt()
            height =
                (phoneScreen.second * (if (btnLight.isSelected) backLightSizeFactor else 100) / 100f).toInt()
            glView.layoutParams = this
        }
    }



    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // The window is laid out once focus changes, so the measured sizes used here are set.
        updateGlLayout()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Restart this activity
            val intent = intent
            finish()
            startActivity(intent)
        }
    }
}
