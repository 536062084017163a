package kr.co.sysavan.sscore

import android.app.Application

@Suppress("NOTHING_TO_INLINE")
internal inline fun Application.parallelInitEntry() {

    // Must be set first: LaunchStats' DataStore and its preference reads depend on
    // SharedApp.sharedApplication.
    SharedApp.sharedApplication = applicationContext as Application

    NetworkUtils.initGuard.runOnce(ProviderFactory.NETWORK_STATE)

    ActivityTracker.initGuard.runOnce { registerActivityLifecycleCallbacks(ActivityTracker.activityCallbacks) }

    // 앱 시작 횟수 및 사용시간 기록을 위한 앱 라이프 사이클 처리
    LaunchStats.additionalInitActionForStatistics()

}
