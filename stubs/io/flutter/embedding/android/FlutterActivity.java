// Stand-in for Flutter's embedding class io.flutter.embedding.android.FlutterActivity.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Activity hosting one {@link FlutterEngine}. The content view is an empty FrameLayout that
 * stands for the FlutterView.
 */
public class FlutterActivity extends Activity {
    private static final String TAG = "FlutterActivity";

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        setContentView(new FrameLayout(this));
        flutterEngine.getActivityControlSurface().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    /**
     * Registers the generated plugins: calls the static
     * io.flutter.plugins.GeneratedPluginRegistrant.registerWith(FlutterEngine) when that class exists.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        try {
            Class<?> registrant = Class.forName("io.flutter.plugins.GeneratedPluginRegistrant");
            Method registerWith = registrant.getDeclaredMethod("registerWith", FlutterEngine.class);
            registerWith.invoke(null, flutterEngine);
        } catch (ClassNotFoundException e) {
            // No generated registrant: nothing to register.
        } catch (InvocationTargetException e) {
            Log.e(TAG, "GeneratedPluginRegistrant.registerWith failed", e.getCause());
        } catch (Exception e) {
            Log.e(TAG, "Could not call GeneratedPluginRegistrant.registerWith", e);
        }
    }

    @Override
    protected void onDestroy() {
        if (flutterEngine != null) {
            flutterEngine.destroy();
        }
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    /** The engine created in onCreate, or null before that. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
