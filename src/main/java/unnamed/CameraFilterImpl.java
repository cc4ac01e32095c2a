package unnamed;

import androidx.camera.core.CameraFilter;

/**
 * Declared final so no subclass can change how it meets the CameraFilter contract.
 */
public final class CameraFilterImpl implements CameraFilter {}
