package app.camera

import W3.s0_2
import com.ixdedex.handmirror.Act_Main
import kotlinx.coroutines.withContext

// カメラの起動処理を s0_2.q のコンテキストで実行する

internal suspend fun cameraLaunchJob(activity: Act_Main) {
    // Inside this context, cameraStartJob still switches to the loader's dispatcher.
    withContext(s0_2.q) {
        cameraStartJob(activity)
    }
}
