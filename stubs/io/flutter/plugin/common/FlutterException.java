// Stand-in for Flutter's embedding class io.flutter.plugin.common.FlutterException.
package io.flutter.plugin.common;

/** An error envelope decoded into an exception. */
public class FlutterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final String code;
    public final Object details;

    public FlutterException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
