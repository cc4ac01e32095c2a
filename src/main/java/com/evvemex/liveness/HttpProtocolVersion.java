/*
 * A ProtocolVersion whose name is always HTTP, with a shared HTTP_1_1 constant built in the static
 * initializer. HTTP_1_1 prints as HTTP/1.1 and equals any ProtocolVersion that has the same name,
 * major and minor.
 */
package com.evvemex.liveness;

public final class HttpProtocolVersion extends ProtocolVersion {
    public static final HttpProtocolVersion HTTP_1_1;

    static {
        // argument checks for the HTTP/0.9 and HTTP/1.0 version numbers
        Preconditions.notNull("HTTP", "Protocol name");
        Preconditions.notNegative(0, "Protocol minor version");
        Preconditions.notNegative(9, "Protocol minor version");
        Preconditions.notNull("HTTP", "Protocol name");
        Preconditions.notNegative(1, "Protocol minor version");
        Preconditions.notNegative(0, "Protocol minor version");
        HTTP_1_1 = new HttpProtocolVersion(1, 1);
    }

    public HttpProtocolVersion(int major, int minor) {
        super("HTTP", major, minor);
    }
}
