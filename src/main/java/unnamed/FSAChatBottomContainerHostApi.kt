package unnamed

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

/**
 * Generated interface from Pigeon that represents a handler of messages from Flutter.
 */
interface FSAChatBottomContainerHostApi {
  companion object {
    /** The codec used by FSAChatBottomContainerHostApi. */
    val codec: MessageCodec<Any?> by lazy {
      StandardMessageCodec()
    }
    /**
     * Registers no handlers and ignores both arguments, including a null api.
     */
    @Suppress("UNCHECKED_CAST")
    fun setUp(binaryMessenger: BinaryMessenger, api: FSAChatBottomContainerHostApi?) {
    }
  }
}
