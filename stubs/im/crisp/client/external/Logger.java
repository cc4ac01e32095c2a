// Stand-in for the Crisp chat SDK's im.crisp.client.external.Logger (not served): its log levels.
package im.crisp.client.external;

public final class Logger {
    /** Log levels, the most verbose first. */
    public enum Level {
        DEBUG, INFO, WARN;

        /** Whether this level logs at least as much as the given one. */
        public boolean isAtLeast(Level level) {
            return ordinal() <= level.ordinal();
        }
    }
}
