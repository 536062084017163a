/*
 * Finds other installed apps that answer a shared intent and whose signing certificate matches
 * this app or a fixed fingerprint set. It also builds queries to their content providers and keeps
 * a local device id in preferences. The preferences and the logger come lazily from
 * ProviderFactory, and the read and the save both lock on this object.
 */
package kr.co.sysavan.sscore

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.Signature
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.pm.PackageInfoCompat
import java.security.MessageDigest

object PartnerAppRegistry {

    private val loggerLazy = lazy(ProviderFactory.LOG_PARTNER)

    fun logger() = loggerLazy.value as SSLogger

    val partnerKeyNames = arrayOf("k", "v")

    private val prefsLazy = lazy(ProviderFactory.PARTNER_PROVIDER_PREFS)
    private val legacyPrefsLazy = lazy(ProviderFactory.PARTNER_PREFS)

    /**
     * MD5 fingerprints (uppercase hex, colon separated) of signing certificates
     * that are trusted besides the app's own signature.
     */
    private val trustedSignatureHashes = setOf(
        "BD:6F:05:2B:92:93:B4:A6:9B:CA:60:52:C6:FE:28:B8",
        "A4:F6:2D:07:59:F2:D8:F0:CE:8E:65:83:49:30:9E:75",
        "2F:19:DE:2A:41:EE:19:A8:21:CB:CA:6E:40:7E:F4:E3",
        "54:2F:DE:0E:E2:DE:42:84:FB:18:7D:10:1E:34:EF:D5",
        "81:AE:6B:46:CF:5E:97:E0:9A:35:B9:F8:6A:06:6C:B3",
        "6D:36:FC:04:4B:9F:D3:0D:48:16:65:1F:7B:DD:C0:A8",
        "EA:53:0E:2F:58:09:78:05:78:CC:BC:E4:AF:A1:34:24",
        "7C:73:73:3B:1E:7F:A4:10:F9:D8:EE:C2:2A:C9:DC:FD",
        "CF:66:FB:C7:34:EC:40:95:E3:B9:9E:3B:B9:08:4C:8D",
        "82:1D:E9:E9:2E:56:29:13:61:C7:28:BA:1F:9D:5B:2B",
        "19:F8:12:95:DE:1F:BC:2E:05:6A:12:83:AE:CC:BF:6D",
        "0B:D6:BB:38:ED:59:8A:95:0B:CC:8C:AC:03:33:65:57",
    )

    /**
     * @return Packages of other installed apps that answer the partner intent and pass the signature check.
     */
    fun findPartnerApps(action: String = "kr.co.sysavan.action.SSIPDP"): LinkedHashSet<String> {
        val packages = LinkedHashSet<String>()
        val pm = SharedApp.sharedApplication.packageManager
        val intent = Intent(action)

        // Providers are listed before activities, so a package offering both appears twice here;
        // the LinkedHashSet result drops the repeat and keeps first-found order.
        val exported = mutableListOf<String>()
        exported.addAll(pm.queryIntentContentProviders(intent, 0).map { it.providerInfo.packageName })
        exported.addAll(pm.queryIntentActivities(intent, 0).map { it.activityInfo.packageName })

        val checkSignature = true
        logger().info("Use check signature : $checkSignature")

        val packageName = SharedApp.sharedApplication.packageName
        // This app's own package is skipped even when it answers the intent.
        for (pkgName in exported.filter { it != packageName }) {
            val isValidSignature = if (checkSignature) {
                try {
                    val signatures = getSignatures(pkgName)
                    // If this app's own signature list is empty, indexing it throws and the catch
                    // below rejects the package. A package with several signers can pass only
                    // through the fingerprint set.
                    val ownSignatures = getSignatures(SharedApp.sharedApplication.packageName)
                    // Same single signer as this app, or one of the trusted certificates.
                    (signatures.size == 1 && signatures[0] == ownSignatures[0]) || verifySignature(signatures)
                } catch (e: Exception) {
                    logger().error("", e)
                    false
                }
            } else true
            if (isValidSignature) {
                packages.add(pkgName)
            }
        }
        return packages
    }

    fun getStoredValue(key: String): String? = synchronized(this) {
        (prefsLazy.value as SharedPreferences).getString(key, null)
    }

    @Synchronized
    fun saveDeviceId(value: String){ //  udid 를 Local 저장소에 저장
        with((prefsLazy.value as SharedPreferences).edit()) {
            // Same key that readDeviceIdCoroutine looks for in partner rows; apply writes to
            // memory at once and to disk in the background, so a disk failure goes unreported.
            putString("SSUDID.ssudid", value)
            apply()
        }
    }

    /**
     * Hashes each certificate's encoded bytes with MD5, formats the digest as colon-separated
     * uppercase hex and looks it up in the set. Returns on the first match, and false for an empty
     * array.
     */
    fun verifySignature(signatures: Array<Signature>): Boolean {
        for (signature in signatures) {
            val md = MessageDigest.getInstance("MD5")
            md.update(signature.toByteArray())
            val digest = md.digest()
            if (digest.joinToString(":", transform = ByteHexFormatter.hexByteFormatter).uppercase() in trustedSignatureHashes) {
                return true
            }
        }
        return false
    }

    /**
     * Any lookup failure, such as a package that is not installed, gives an empty array, which
     * findPartnerApps then rejects.
     */
    fun getSignatures(pkgName: String): Array<Signature> = runCatching {
        PackageInfoCompat.getSignatures(SharedApp.sharedApplication.packageManager, pkgName).toTypedArray()
    }.getOrDefault(emptyArray())

    fun queryPartnerProvider(pkgName: String, path: String = "ss_keyvalue_v1/SSUDID.ssudid"): Cursor? {
        val authority = pkgName + ".ssipdp"
        val uriStringForQuery = StringBuilder("content://")
            .append(authority)
            .append(if (!TextUtils.isEmpty(path)) "/$path" else "")
            .toString()
        return SharedApp.sharedApplication.contentResolver.query(Uri.parse(uriStringForQuery), null, null, null, null)
    }
}
