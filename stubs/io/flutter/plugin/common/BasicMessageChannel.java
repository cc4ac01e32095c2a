// Stand-in for Flutter's embedding class io.flutter.plugin.common.BasicMessageChannel.
package io.flutter.plugin.common;

import io.flutter.Log;

/** Messages of one type between native code and Dart over one named channel. */
public final class BasicMessageChannel<T> {
    private static final String TAG = "BasicMessageChannel#";

    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(T message) {
        send(message, null);
    }

    /** Sends to Dart; the reply is decoded with the codec and passed to {@code callback}. */
    public void send(T message, Reply<T> callback) {
        messenger.send(name, codec.encodeMessage(message),
                callback == null ? null : reply -> {
                    try {
                        callback.reply(codec.decodeMessage(reply));
                    } catch (RuntimeException e) {
                        Log.e(TAG + name, "Failed to handle message reply", e);
                    }
                });
    }

    /** Sets the handler for messages from Dart; null unregisters. */
    public void setMessageHandler(MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            try {
                handler.onMessage(codec.decodeMessage(message), r -> reply.reply(codec.encodeMessage(r)));
            } catch (RuntimeException e) {
                Log.e(TAG + name, "Failed to handle message", e);
                reply.reply(null);
            }
        });
    }

    public interface Reply<T> {
        void reply(T reply);
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }
}
