package permission

/**
 * The permissions still not granted, per list, in the order requested; both empty when all are
 * granted.
 */
data class PermissionResult(val deniedRequired: List<String>, val deniedOptional: List<String>) {
  val essentialGranted: Boolean
    get() = deniedRequired.isEmpty()

  val allGranted: Boolean
    get() = essentialGranted && deniedOptional.isEmpty()
}
