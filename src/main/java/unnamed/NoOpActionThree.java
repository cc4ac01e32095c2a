/*
 * Declares a static method with an empty body; calling it has no effect.
 */
package unnamed;

public abstract class NoOpActionThree {
    public static void doNothing() {
    }
}
