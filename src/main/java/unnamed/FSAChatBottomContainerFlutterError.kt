package unnamed

/**
 * Error class for passing custom error details to Flutter.
 * @property code The error code.
 * @property message The error message.
 * @property details The error details.
 */
class FSAChatBottomContainerFlutterError (
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()
