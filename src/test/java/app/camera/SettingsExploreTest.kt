package app.camera

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.ixdedex.handmirror.Act_Settings
import kr.co.sysavan.sscore.SharedApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SettingsExploreTest {
    class FakeAd(val amount: Int) : RewardedAd() {
        var cb: FullScreenContentCallback? = null
        var shown = 0
        override fun getRewardItem(): RewardItem = object : RewardItem { override fun getAmount(): Int = amount }
        override fun getFullScreenContentCallback() = cb
        override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { cb = callback }
        override fun show(activity: Activity, listener: OnUserEarnedRewardListener) { shown++; listener.onUserEarnedReward(rewardItem) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun choose(frag: SettingsFragment, key: String, index: Int) {
        frag.findPreference<ListPreference>(key)!!.performClick()
        idle()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        val lv: ListView = d.listView
        lv.performItemClick(lv.adapter.getView(index, null, lv), index, index.toLong())
        idle()
    }

    @Test
    fun explore() {
        ShadowLog.stream = System.out
        val application = RuntimeEnvironment.getApplication()
        SharedApp.sharedApplication = application
        val prefs = PreferenceManager.getDefaultSharedPreferences(application)
        prefs.edit().putString("arrpreviewsizes", """[{"w":1280,"h":720},{"w":640,"h":480}]""").putString("PreviewSize2", "1").apply()
        println("same prefs? " + (prefs === ConsentManager.prefsLazy.value) + " " + (prefs === app.util.AppUtils.preferences))
        RewardAdLoadCallback().onAdLoaded(FakeAd(3))
        val c = Robolectric.buildActivity(Act_Settings::class.java).setup()
        val act = c.get()
        val frag = act.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsFragment
        idle()
        val ps = frag.previewSizePref
        println("J14 entries=" + ps.entries.toList() + " values=" + ps.entryValues.toList() + " summary=" + ps.summary)
        choose(frag, "PreviewSize2", 0)
        println("J14 after choose: stored=" + prefs.getString("PreviewSize2", null) + " summary=" + ps.summary + " result=" + shadowOf(act).resultCode)
        choose(frag, "PauseBtnPosition", 1)
        println("J15 pause stored=" + prefs.getString("PauseBtnPosition", null) + " summary=" + frag.pauseBtnPostionPref.summary)
        choose(frag, "BackLightSize", 2)
        println("J15 backlight stored=" + prefs.getString("BackLightSize", null) + " summary=" + frag.backLightSizePref.summary)
        frag.findPreference<Preference>("ShareWithFriends")!!.performClick()
        val share = shadowOf(act).nextStartedActivity
        println("J16 share: " + share + " inner=" + share?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT) + " shared=" + prefs.getBoolean("shared", false))
        frag.findPreference<Preference>("LookOtherApps")!!.performClick()
        println("J16 other: " + shadowOf(act).nextStartedActivity)
        val w = frag.watchADPref
        println("J18 title=" + w.title + " summary=" + w.summary + " enabled=" + w.isEnabled + " visible=" + w.isVisible)
        w.performClick(); idle()
        val ad = ConsentManager.consentStatusFlow.value
        println("J18 after click: counter=" + prefs.getInt("remaining_counter", -9) + " flow=" + ConsentManager.remainingCounterFlow.value + " summary=" + w.summary + " ad=" + ad)
        println("J19 privacy visible=" + frag.privacySettingsPref.isVisible)
        println("J19 click=" + PreferenceClickHandler(frag, 1).onPreferenceClick(frag.privacySettingsPref))
        println("J17 purchase visible=" + frag.purchasePref.isVisible + " enabled=" + frag.purchasePref.isEnabled + " ready=" + frag.billingClientLifecycle.billingClient.isReady)
        println("J17 click=" + PreferenceClickHandler(frag, 4).onPreferenceClick(frag.purchasePref)); idle()
        val p = Purchase("""{"orderId":"o","packageName":"com.ixdedex.handmirror","productId":"x","purchaseState":0,"purchaseToken":"t"}""", "sig")
        frag.billingClientLifecycle.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(p))
        idle()
        println("J17 after purchase: purchased=" + store.PurchaseState.purchased + " stored=" + prefs.getBoolean("PURCHASED_VERSION", false) + " item visible=" + frag.purchasePref.isVisible + " enabled=" + frag.purchasePref.isEnabled + " title=" + frag.purchasePref.title + " watch visible=" + w.isVisible)
        c.pause().stop().destroy()
    }
}
