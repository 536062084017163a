package app.camera

import com.ixdedex.handmirror.Act_Main
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

// カメラの解放処理を NonCancellable のコンテキストで実行する

internal suspend fun cameraReleaseJob(activity: Act_Main) {
    // Inside this context, cameraLoaderReleaseJob still switches to the loader's dispatcher.
    withContext(NonCancellable) {
        cameraLoaderReleaseJob(activity)
    }
}
