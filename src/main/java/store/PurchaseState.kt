package store

/** The one purchased flag of the process, read by the ad strip and the settings screen. */
object PurchaseState {
    @JvmStatic
    var purchased = false
}
