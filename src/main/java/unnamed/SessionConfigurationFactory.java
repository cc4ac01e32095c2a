/*
 * Creates a camera session configuration from a session type, a raw list of outputs, the executor
 * for callbacks, and the state callback.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.params.SessionConfiguration;

import java.util.List;
import java.util.concurrent.Executor;

public abstract class SessionConfigurationFactory {
    public static SessionConfiguration newSessionConfiguration(int sessionType, List outputs, Executor executor, CameraCaptureSession.StateCallback cb) {
        return new SessionConfiguration(sessionType, outputs, executor, cb);
    }
}
