// Stand-in for Flutter's embedding class io.flutter.embedding.engine.dart.DartExecutor.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The native messenger plus "the Dart side" of this stand-in: tests play Dart through
 * {@link #setDartHandler} and {@link #sendFromDart}.
 */
public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";

    private final Map<String, BinaryMessageHandler> nativeHandlers = new ConcurrentHashMap<>();
    private volatile DartHandler dartHandler;

    /** The Dart side: gets each message native sends, with its channel, and returns the reply (or null). */
    public interface DartHandler {
        ByteBuffer onMessage(String channel, ByteBuffer message);
    }

    /** The messenger native code uses (this executor). */
    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    // ---- native side ----

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    /** Native -> Dart. Must be called on the main thread, as with the engine. */
    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        ensureMainThread();
        DartHandler dart = dartHandler;
        ByteBuffer reply = dart == null ? null : dart.onMessage(channel, copyForReader(message));
        if (callback != null) {
            callback.reply(reply == null ? null : copyForReader(reply));
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            nativeHandlers.remove(channel);
        } else {
            nativeHandlers.put(channel, handler);
        }
    }

    // ---- Dart side (stand-in API) ----

    /** Sets (or with null removes) the Dart side's handler for every message native sends. */
    public void setDartHandler(DartHandler handler) {
        dartHandler = handler;
    }

    /**
     * Dart -> native: delivers {@code message} to the native handler of {@code channel} on the main
     * looper (directly when already on the main thread). With no handler, {@code callback} gets null.
     */
    public void sendFromDart(String channel, ByteBuffer message, BinaryReply callback) {
        ByteBuffer copy = copyForReader(message);
        Runnable deliver = () -> {
            BinaryMessageHandler handler = nativeHandlers.get(channel);
            if (handler == null) {
                if (callback != null) {
                    callback.reply(null);
                }
                return;
            }
            Reply reply = new Reply(callback);
            try {
                handler.onMessage(copy, reply);
            } catch (RuntimeException e) {
                Log.e(TAG, "Uncaught exception in binary message listener", e);
                reply.replyIfPending();
            }
        };
        if (isMainThread()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }

    // ---- helpers ----

    /** The reply handed to a native handler: main thread only, once only. */
    private static final class Reply implements BinaryReply {
        private final BinaryReply callback;
        private final AtomicBoolean done = new AtomicBoolean(false);

        Reply(BinaryReply callback) {
            this.callback = callback;
        }

        @Override
        public void reply(ByteBuffer reply) {
            ensureMainThread();
            if (done.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            if (callback != null) {
                callback.reply(copyForReader(reply));
            }
        }

        void replyIfPending() {
            if (!done.getAndSet(true) && callback != null) {
                callback.reply(null);
            }
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void ensureMainThread() {
        if (!isMainThread()) {
            throw new IllegalStateException(
                    "Methods marked with @UiThread must be executed on the main thread. Current thread: "
                            + Thread.currentThread().getName());
        }
    }

    /**
     * Copies a message into a new direct buffer positioned at 0. A buffer already at position 0 is
     * read up to its limit; one left at the end of writing (position &gt; 0) is flipped first.
     */
    static ByteBuffer copyForReader(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        ByteBuffer src = message.duplicate();
        if (src.position() != 0) {
            src.flip();
        }
        ByteBuffer out = ByteBuffer.allocateDirect(src.remaining());
        out.put(src);
        out.flip();
        return out;
    }
}
