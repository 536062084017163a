/*
 * Runs from WorkManager after the delay set in accumulateTtsTime, sending and clearing the saved
 * total and always reporting success.
 */
package kr.co.sysavan.ssweblog

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class AutoLogTTSWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {

        AutoLogManager.logTtsAndReset()
        return Result.success()
    }
}
