package app.camera

import android.content.Intent
import android.util.Log
import androidx.core.app.ShareCompat
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.preference.Preference
import app.reward.RewardCallback
import app.util.sharedPrefs
import com.ixdedex.handmirror.Act_Main
import kotlinx.coroutines.launch

/**
 * One handler shared by several preferences. kind picks the action, and any kind other than 1, 3,
 * 4 or 5 runs the rewarded-ad branch.
 */
class PreferenceClickHandler(
    val fragment: SettingsFragment,
    val kind: Int
) : V.n_2 {

    override fun a(preference: Preference) {
        // For kind 1, the callback is posted code 0, 1, 2 or 3 by whichever check fails first.
        // Only the final branch actually shows the form.
        when (kind) {
            1 -> {
                val activity = fragment.requireActivity()
                val formCallback = ConsentCallback(fragment)
                val formManager = (Q1.c_2.c(activity).u as Q1.M_2).a() as Q1.l_2
                Q1.z_2.a()
                val consentInformation = (Q1.c_2.c(activity).w as Q1.M_2).a() as Q1.T_2?
                if (consentInformation == null) {
                    // With no consent information, only code 0 is posted and nothing else runs.
                    Q1.z_2.a.post(Q1.k_2(formCallback, 0))
                } else if (consentInformation.c.c.get() == null && consentInformation.b() != 2) {
                    Q1.z_2.a.post(Q1.k_2(formCallback, 1))
                    // 同意情報の更新が済んでいて再試行中でなければ再取得を行う
                    if (consentInformation.d()) {
                        // The retry flag is read under the lock on e, so a click never sees it
                        // half-updated.
                        val retryInProgress = synchronized(consentInformation.e) { consentInformation.g }
                        if (!retryInProgress) {
                            consentInformation.c(true)
                            val services = consentInformation.b
                            (services.s as Q1.y_2).execute(
                                B0.q_2(
                                    services,
                                    activity,
                                    consentInformation.h,
                                    q0.p_2(consentInformation, 11),
                                    A2.a_2(consentInformation, 11),
                                    1,
                                    false
                                )
                            )
                            // Returning here skips the warning, so it is logged only when no retry
                            // was queued.
                            return
                        }
                    }
                    Log.w(
                        "UserMessagingPlatform",
                        "Retry request is not executed. consentInfoUpdateHasBeenCalled=${consentInformation.d()}, retryRequestIsInProgress=${consentInformation.e()}"
                    )
                } else if (consentInformation.b() == 2) {
                    Q1.z_2.a.post(Q1.k_2(formCallback, 2))
                } else {
                    val form = formManager.d.get() as Q1.j_2?
                    if (form == null) {
                        Q1.z_2.a.post(Q1.k_2(formCallback, 3))
                    } else {
                        // The form is shown first, and the follow-up task on executor b is queued
                        // after it.
                        form.a(activity, formCallback)
                        formManager.b.execute(B.a_2(formManager, 10))
                    }
                }
            }

            3 -> {
                val prefs = sharedPrefs
                val context = fragment.requireActivity()
                // Any failure while building the chooser, saving the flag or starting the activity
                // is logged instead of propagating. The flag is saved before the activity starts,
                // so it stays true even if starting fails.
                val result = runCatching {
                    val shareIntent = ShareCompat.IntentBuilder(context)
                        .setType("text/plain")
                        .setText("https://play.google.com/store/apps/details?id=com.samplestudio.handmirror.googlemarket")
                        .createChooserIntent()

                    // 共有ボタンを押したことをSharedPreferencesに保存する
                    prefs.run {
                        edit { putBoolean("shared", true) }
                    }

                    // 共有インテントを開始する
                    context.startActivity(shareIntent)
                }
                result.exceptionOrNull()?.let {
                    Act_Main.logger.error("", it)
                }
            }

            4 -> {
                val lifecycle = fragment.billingClientLifecycle
                val activity = fragment.requireActivity()
                // Not being ready is only logged. The billing flow below is launched anyway.
                if (!lifecycle.billingClient.b()) {
                    Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready")
                }
                val params = arrayListOf(F0.m_2())
                lifecycle.scope.launch {
                    LaunchBillingFlowCoroutine(lifecycle, params, activity)
                }
            }

            5 -> {
                // The market: scheme hands the publisher search to whichever store app handles it.
                val uri = "market://search?q=pub:\"SampleStudio\"".toUri()
                val intent = Intent(Intent.ACTION_VIEW).also { it.data = uri }
                fragment.startActivity(intent)
            }

            else -> {
                val act = fragment.requireActivity()
                // The callback is set on the current loader, then the value is read again. If no
                // loader is present, the click does nothing.
                val adLoader = ConsentManager.adLoaderFlow.value
                adLoader?.let { it.c.q = AdCallback() }
                ConsentManager.adLoaderFlow.value?.b(act, RewardCallback(act, 2))
            }
        }
    }
}
