/*
 * Derives three preference keys from one name; for example, "log_sample" gives "log_sample_start",
 * "log_sample_count" and "log_sample_value".
 */
package unnamed;

/** Preference keys of one sample: when its window opened, how many entries it saw, the entry kept. */
public class SamplingStore {
    public final PersistedConfig config;
    public final String startKey;
    public final String countKey;
    public final String valueKey;

    SamplingStore(PersistedConfig config, String name) {
        this.config = config;
        this.startKey = name + "_start";
        this.countKey = name + "_count";
        this.valueKey = name + "_value";
    }

    /** Opens a new sampling window, dropping the kept entry and its count. */
    public void reset() {
        // Must run on the reporting worker, where the preferences are set; on any other thread
        // checkThread throws.
        config.checkThread();
        config.getPreferences().edit()
                .remove(countKey)
                .remove(valueKey)
                .putLong(startKey, System.currentTimeMillis())
                .apply();
    }
}
