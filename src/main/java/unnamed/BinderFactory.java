/*
 * Creates a Binder labelled with the given interface descriptor string.
 */
package unnamed;

import android.os.Binder;

public abstract class BinderFactory {
    public static Binder newBinder(String descriptor) {
        return new Binder(descriptor);
    }
}
