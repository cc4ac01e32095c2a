/*
 * Immutable value holding a protocol name plus non-negative major and minor numbers, all checked
 * by Preconditions at construction. Two versions are equal when the name, major and minor all
 * match, and toString prints them as name/major.minor, for example HTTP/1.1.
 */
package com.evvemex.liveness;

import java.io.Serializable;

public class ProtocolVersion implements Serializable, Cloneable {
    public final String protocol;
    public final int major;
    public final int minor;

    public ProtocolVersion(String protocol, int major, int minor) {
        this.protocol = (String) Preconditions.notNull(protocol, "Protocol name");
        this.major = Preconditions.notNegative(major, "Protocol minor version");
        this.minor = Preconditions.notNegative(minor, "Protocol minor version");
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ProtocolVersion)) {
            return false;
        } else {
            ProtocolVersion that = (ProtocolVersion) obj;
            return this.protocol.equals(that.protocol) && this.major == that.major && this.minor == that.minor;
        }
    }

    public final int hashCode() {
        // Equal versions hash alike because the same three fields feed in. Scaling the major by
        // 100000 keeps, for example, 1.0 and 0.1 apart as hash^100000 and hash^1.
        return this.protocol.hashCode() ^ this.major * 100000 ^ this.minor;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder(this.protocol);
        buf.append('/');
        buf.append(Integer.toString(this.major));
        buf.append('.');
        buf.append(Integer.toString(this.minor));
        return buf.toString();
    }

    /**
     * Shallow copy through Object.clone, which succeeds because the class implements Cloneable.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
