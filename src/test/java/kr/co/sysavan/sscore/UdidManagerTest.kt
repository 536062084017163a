/*
 * Tests UDID resolution and partner-app lookup by installing fake partner apps into Robolectric's
 * package manager, each with a provider that answers key/value rows. `install` registers a
 * package, its signer, a provider under "<package>.ssipdp" with an intent filter for an action,
 * and one row for the provider to return. `PartnerProvider` serves those rows from a map shared by
 * all of its instances, so a test can change what a partner answers after installing it. `setUp`
 * signs the app under test, clears the rows and deletes the UDID file. `resolveFresh` clears the
 * cached value first, so each call resolves again.
 */
package kr.co.sysavan.sscore

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.database.MatrixCursor
import android.net.Uri
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo

/** A partner app's key/value provider: rows (k, v) per "authority/path". */
class PartnerProvider : ContentProvider() {
    /**
     * Keyed by authority plus path, e.g. "com.partner.one.ssipdp/ss_keyvalue_v1/SSUDID.ssudid". It
     * lives in the companion so tests can set rows without a handle on the instances Robolectric
     * creates.
     */
    companion object { val rows = HashMap<String, List<Pair<String, String>>>() }

    /**
     * `uri.path` starts with "/", so authority + path gives the map's key form. Projection and
     * selection are ignored, and an unknown key yields an empty cursor that still has the columns
     * k and v.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
        MatrixCursor(arrayOf("k", "v")).apply { rows[uri.authority + uri.path]?.forEach { addRow(arrayOf(it.first, it.second)) } }

    override fun onCreate() = true
    /**
     * The provider only serves reads: type, insert, delete and update return null or 0.
     */
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/** Jobs 23 (UDID) and 24 (partner data), with partner apps installed in Robolectric's package manager. */
@RunWith(RobolectricTestRunner::class)
class UdidManagerTest {
    /**
     * The signer given to the app under test in `setUp`. Partners installed with it count as the
     * same signer.
     */
    private val own = Signature("0a1b2c3d")
    /**
     * A getter, so the path is rebuilt from the current application's files directory on each use.
     */
    private val udidFile get() = File(SharedApp.sharedApplication.filesDir, "sysavan/.common/sspatcheruid")

    /**
     * The signer list is set through Robolectric's shadow of `SigningInfo`.
     */
    private fun signing(sig: Signature) =
        SigningInfo().also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(sig)) }

    /**
     * Both `signingInfo` and the older `signatures` field get `sig`, so either signature API
     * reports it. The intent filter lets a lookup by action find the provider. A null value stores
     * an empty list, so the provider answers with no rows.
     */
    private fun install(pkg: String, sig: Signature, action: String, path: String, value: Pair<String, String>?) {
        val pm = shadowOf(SharedApp.sharedApplication.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg }
            signingInfo = signing(sig); signatures = arrayOf(sig)
        })
        val provider = ComponentName(pkg, "$pkg.KeyValueProvider")
        pm.addOrUpdateProvider(ProviderInfo().apply { packageName = pkg; name = provider.className; authority = "$pkg.ssipdp" })
        pm.addIntentFilterForProvider(provider, IntentFilter(action))
        Robolectric.buildContentProvider(PartnerProvider::class.java).create(ProviderInfo().apply { authority = "$pkg.ssipdp" })
        PartnerProvider.rows["$pkg.ssipdp/$path"] = listOfNotNull(value)
    }

    /**
     * A UDID partner: action SSIPDP, key SSUDID.ssudid. A null udid installs the partner with no
     * row.
     */
    private fun partner(pkg: String, sig: Signature, udid: String?) =
        install(pkg, sig, "kr.co.sysavan.action.SSIPDP", "ss_keyvalue_v1/SSUDID.ssudid", udid?.let { "SSUDID.ssudid" to it })

    /**
     * Clearing `udidValue` drops the per-process cache. Without it, the resolve would return the
     * earlier value, as the check after writing "changed-3" shows.
     */
    private fun resolveFresh(): String {
        UdidManager.udidValue = ""
        return runBlocking { UdidManager.resolveUdid() }
    }

    @Before
    fun setUp() {
        SdkRun.start()
        PartnerProvider.rows.clear()
        // Gives the app's own package the signer `own`, so the signer check has a value to match
        // partners against.
        shadowOf(SharedApp.sharedApplication.packageManager).getInternalMutablePackageInfo(SharedApp.sharedApplication.packageName)
            .apply { signingInfo = signing(own); signatures = arrayOf(own) }
        // With no file, the first resolve in each test falls through to the partners.
        udidFile.delete()
    }

    @Test
    fun resolveUdidTakesTheFileThenAPartnersValueThenANewUuidAndSavesItBack() {
        // No file yet, so the partner's value is taken and written both to the file and to the
        // "ssipdataprovider" preferences.
        partner("com.partner.one", own, "partner-udid-1")
        assertEquals("partner-udid-1", resolveFresh())
        assertEquals("partner-udid-1", udidFile.readText())
        assertEquals("partner-udid-1", SharedApp.sharedApplication.getSharedPreferences("ssipdataprovider", 0).getString("SSUDID.ssudid", null))

        // The leading byte order mark is expected to be stripped on read.
        udidFile.writeText("\uFEFFfile-udid-2")
        assertEquals("file-udid-2", resolveFresh())
        udidFile.writeText("changed-3")
        assertEquals("file-udid-2", runBlocking { UdidManager.resolveUdid() }) // cached for the process

        // File and partner value are both invalid, so a fresh lowercase 8-4-4-4-12 UUID is made
        // and saved to the file.
        udidFile.writeText("no!") // invalid: too short, and '!' is not allowed
        PartnerProvider.rows["com.partner.one.ssipdp/ss_keyvalue_v1/SSUDID.ssudid"] = listOf("SSUDID.ssudid" to "bad id")
        val uuid = resolveFresh()
        assertTrue(Regex("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}").matches(uuid))
        assertEquals(uuid, udidFile.readText())

        // Per these checks, letters of either case, digits and '-' pass; 3 characters is too
        // short, and '_' is rejected.
        assertTrue(UdidManager.isUdidValid("a-Z9"))
        assertFalse(UdidManager.isUdidValid("abc"))
        assertFalse(UdidManager.isUdidValid("abcd_1"))
    }

    @Test
    fun partnersNeedTheSameSignerAndTestModeIsReadFromTheirProviders() {
        // Only com.partner.same is expected: one partner has another signer, and the app's own
        // package is left out even though it has the same signer.
        partner("com.partner.other", Signature("ffee"), "other-signer-udid")
        partner("com.partner.same", own, "same-signer-udid")
        partner(SharedApp.sharedApplication.packageName, own, "own-udid")
        assertEquals(setOf("com.partner.same"), PartnerAppRegistry.findPartnerApps())
        assertEquals("same-signer-udid", resolveFresh())

        // False while no provider answers the SSTESTMODE action. After one answers "true" for
        // TESTMODE.testmode, the result is true.
        assertFalse(runBlocking { SSInterProcessDataProvider.queryTestMode() })
        install("com.partner.tester", own, "kr.co.sysavan.action.SSTESTMODE", "ss_keyvalue_v1/TESTMODE.testmode",
            "TESTMODE.testmode" to "true")
        assertTrue(runBlocking { SSInterProcessDataProvider.queryTestMode() })
    }
}
