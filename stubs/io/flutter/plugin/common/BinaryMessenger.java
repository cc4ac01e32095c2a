// Stand-in for Flutter's embedding interface io.flutter.plugin.common.BinaryMessenger.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Sends binary messages to Dart and receives them from Dart. */
public interface BinaryMessenger {
    void send(String channel, ByteBuffer message);

    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Registers the handler for messages from Dart on {@code channel}; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
