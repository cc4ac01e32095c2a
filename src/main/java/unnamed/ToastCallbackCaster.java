/*
 * Casts an untyped object to Toast.Callback, throwing ClassCastException for any other non-null
 * type.
 */
package unnamed;

import android.widget.Toast.Callback;

public abstract class ToastCallbackCaster {
    public static Callback castToToastCallback(Object toastCallback) {
        return (Callback) toastCallback;
    }
}
