/*
 * Reports the screen size in pixels, choosing the platform API by SDK level. The display density
 * is read only once, on first access, through ProviderFactory.
 */
package kr.co.sysavan.sscore

import android.app.Activity
import android.graphics.Point
import android.os.Build
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.ContextCompat

object DeviceScreen {
    /**
     * The cast to Float is needed because ProviderFactory kind 4 returns the display-metrics
     * density as Any?.
     */
    val density: Float by lazy { ProviderFactory.DENSITY_VALUE() as Float }

    @Suppress("DEPRECATION", "UNUSED_VARIABLE")
    fun getScreenSize(activity: Activity): Pair<Int, Int> {
        val windowManager = ContextCompat.getSystemService(activity, WindowManager::class.java)!!
        // From API 30 the current window bounds are used; older levels read the real display size,
        // which includes the system bars.
        val size = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = windowManager.currentWindowMetrics
            val insets = metrics.windowInsets.getInsets(
                WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
            )
            val bounds = metrics.bounds
            Point(bounds.width(), bounds.height())
        } else {
            Point().also { point -> windowManager.defaultDisplay.getRealSize(point) }
        }
        return size.x to size.y
    }
}
