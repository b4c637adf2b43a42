/*
 * Holds the preference handle for reporting, which stays null until initialize runs on the core's
 * worker thread. checkThread guards initialize and the sampling store, throwing
 * IllegalStateException on any other thread, and isInitialized tells whether the handle is set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Reporting state kept in the app's preference file, used on the core's worker thread only. */
public class PersistedConfig extends ReportingContext {
    public final SamplingStore samplingStore = new SamplingStore(this, "log_sample");
    private final Context appContext;
    private SharedPreferences preferences;

    PersistedConfig(ReportingCore context, Context appContext) {
        super(context);
        this.appContext = appContext;
    }

    void initialize() {
        checkThread();
        preferences = appContext.getSharedPreferences("trotpick_pref", Context.MODE_PRIVATE);
    }

    public boolean isInitialized() {
        return preferences != null;
    }

    public void checkThread() {
        if (!context.isWorkerThread()) {
            throw new IllegalStateException("Call expected from the reporting worker thread");
        }
    }

    /**
     * Returns null before initialize has run.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public ReportingCore getUtils() {
        return context;
    }
}
