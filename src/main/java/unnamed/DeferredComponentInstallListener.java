package unnamed;

import com.google.android.play.core.tasks.OnSuccessListener;

import io.flutter.embedding.engine.deferredcomponents.PlayStoreDeferredComponentManager;

/**
 * Captures the manager, component name and loading unit id once; all three fields are public and
 * final.
 */
public final class DeferredComponentInstallListener implements OnSuccessListener {
    public final PlayStoreDeferredComponentManager manager;
    public final String componentName;
    public final int loadingUnitId;

    /**
     * There are no null checks; the values are stored exactly as given.
     */
    public DeferredComponentInstallListener(
            PlayStoreDeferredComponentManager manager,
            String componentName,
            int loadingUnitId) {
        this.manager = manager;
        this.componentName = componentName;
        this.loadingUnitId = loadingUnitId;
    }

}
