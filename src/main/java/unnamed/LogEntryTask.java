/*
 * Builds one prefixed, length-capped log line and keeps it in shared preferences by reservoir
 * sampling. It first fills the logWriter's logType and sessionId if unset, state shared by later
 * tasks.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * Writes an error/warning entry into the persisted log sample.
 */
public final class LogEntryTask implements Runnable {
  public final LogWriter logWriter;
  public final int level;
  public final String message;
  public final Object param0;
  public final Object param1;
  public final Object param2;

  public LogEntryTask(LogWriter logWriter, int level, String message, Object param0, Object param1, Object param2) {
    this.logWriter = logWriter;
    this.level = level;
    this.message = message;
    this.param0 = param0;
    this.param1 = param1;
    this.param2 = param2;
  }


  @Override
  public final void run() {
    PersistedConfig persistedConfig = logWriter.context.getPersistedConfig();
    // Nothing is sampled until the config is initialized; only an error line is logged.
    if (!persistedConfig.isInitialized()) {
      logWriter.log(Log.ERROR,
          "Persisted config not initialized. Not logging error/warn");
      return;
    }

    // Zero means unset; upper-case C is chosen for high-priority settings, then reused.
    if (logWriter.logType == 0) {
      if (logWriter.context.settings.isHighPriority()) {
        logWriter.logType = 'C';
      } else {
        logWriter.logType = 'c';
      }
    }
    if (logWriter.sessionId < 0) {
      logWriter.sessionId = 33025;
    }
    // Example: level 6 (Log.ERROR), type C, session 33025 gives prefix 2EC33025: before the
    // message; a level above 8 makes charAt throw.
    String msgWithSession = new StringBuilder(9)
        .append('2')
        .append("01VDIWEA?".charAt(this.level))
        .append(this.logWriter.logType)
        .append(this.logWriter.sessionId)
        .append(':')
        .append(
            LogWriter.format(
                true,
                this.message,
                this.param0,
                this.param1,
                this.param2))
        .toString();

    if (msgWithSession.length() > 1024) {
      msgWithSession =
          msgWithSession.substring(0, 1024);
    }

    SamplingStore store = persistedConfig.samplingStore;
    store.config.checkThread();
    // A stored start value of zero resets the store before counting.
    if (store.config.getPreferences().getLong(store.startKey, 0L) == 0L) {
      store.reset();
    }
    if (msgWithSession == null) {
      msgWithSession = "";
    }
    long count = store.config.getPreferences().getLong(store.countKey, 0L);
    SharedPreferences.Editor editor;
    if (count <= 0L) {
      editor = store.config.getPreferences().edit();
      editor.putString(store.valueKey, msgWithSession);
      editor.putLong(store.countKey, 1L);
    } else {
      // Reservoir sampling: keep the new entry with probability 1 / (count + 1).
      long random = store.config.getUtils().getRandom().nextLong() & 0x7fffffffffffffffL;
      long newCount = count + 1L;
      // Example: 3 prior samples give newCount 4, so the masked random replaces the kept line with
      // probability about 1/4; the count rises either way.
      boolean replace = random < Long.MAX_VALUE / newCount;
      editor = store.config.getPreferences().edit();
      if (replace) {
        editor.putString(store.valueKey, msgWithSession);
      }
      editor.putLong(store.countKey, newCount);
    }
    editor.apply();
  }
}
