package kr.co.sysavan.ssweblog

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import r0.o_2

class AutoLogTTSWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {

        // Runs after the scheduled delay and sends the stored TTS sum.
        AutoLogManager.logTtsAndReset()
        return o_2.a()
    }
}
