/*
 * Sends the keyboard height from Kotlin to Dart over a Pigeon BasicMessageChannel and maps Dart's
 * reply to a Kotlin Result. A list with more than one element is read as an error's code, message
 * and details. A list with zero or one element means success. Any reply that is not a list, null
 * included, produces channelError for this channel name.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

/**
 * Generated class from Pigeon that represents Flutter messages that can be called from Kotlin.
 */
class FSAChatBottomContainerFlutterApi(private val binaryMessenger: BinaryMessenger) {
    /**
     * The codec is created on first access and shared by every instance, since it lives in the
     * companion object.
     */
    companion object {
        /** The codec used by FSAChatBottomContainerFlutterApi. */
        val codec: MessageCodec<Any?> by lazy {
            StandardMessageCodec()
        }
    }
    fun keyboardHeight(heightArg: Double, callback: (Result<Unit>) -> Unit)
    {
        val channelName = "dev.flutter.pigeon.chat_bottom_container.FSAChatBottomContainerFlutterApi.keyboardHeight"
        val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
        channel.send(listOf(heightArg)) {
            if (it is List<*>) {
                if (it.size > 1) {
                    callback(Result.failure(FSAChatBottomContainerFlutterError(it[0] as String, it[1] as String, it[2] as String?)));
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(channelError(channelName)));
            } 
        }
    }
}
