/*
 * Only creation and resumption change what is published; the other five callbacks do nothing, so a
 * paused, stopped or destroyed activity stays published until another one is created or resumed.
 * Once it is collected, the weak reference returns null.
 */
package kr.co.sysavan.sscore

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Keeps the last created or resumed activity, weakly, and publishes it to ActivityTracker.
 */
class CurrentActivityCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Holds nothing at first, so get() returns null until an activity is tracked.
     */
    @JvmField var activityRef = WeakReference<Activity>(null)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = track(activity)
    override fun onActivityResumed(activity: Activity) = track(activity)
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    private fun track(activity: Activity) {
        // A new reference object is made on every call, even when the same activity resumes again.
        activityRef = WeakReference(activity)
        ActivityTracker.mutableCurrentActivity.value = activityRef
    }
}
