/*
 * Builds the error handed to callbacks when a channel reply is not a list; details is an empty
 * string.
 */
package unnamed

fun channelError(channelName: String): FSAChatBottomContainerFlutterError {
    return FSAChatBottomContainerFlutterError(
        "channel-error",
        "Unable to establish connection on channel: '$channelName'.",
        ""
    )
}
