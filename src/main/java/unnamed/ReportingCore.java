/*
 * Builds the reporting parts, wires each to this core, and starts a single daemon worker thread.
 * Stored state is read and written only on that worker: the first task queued there initializes
 * the preference handle, and isWorkerThread lets parts check where they run.
 */
package unnamed;

import android.content.Context;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Holds the reporting parts and the one worker thread that reads and writes their stored state. */
public class ReportingCore {
    public final Settings settings;
    public final LogWriter logWriter;
    public final ExecutorService worker;
    private final PersistedConfig persistedConfig;
    private final Random random = new SecureRandom();
    private volatile Thread workerThread;

    public ReportingCore(Context context, boolean highPriority) {
        settings = new Settings(highPriority);
        logWriter = new LogWriter(this);
        persistedConfig = new PersistedConfig(this, context.getApplicationContext());
        worker = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "reporting-worker");
            thread.setDaemon(true);
            thread.setUncaughtExceptionHandler(new ExceptionLogger(logWriter, "Uncaught exception on worker thread"));
            // Recorded when the executor makes its only thread, so isWorkerThread can compare
            // identities; volatile makes it visible to other threads.
            workerThread = thread;
            return thread;
        });
        // Queued first, so on this single-thread executor every later task runs after the
        // preferences are set.
        worker.execute(persistedConfig::initialize);
    }

    public PersistedConfig getPersistedConfig() {
        return persistedConfig;
    }

    public Random getRandom() {
        return random;
    }

    boolean isWorkerThread() {
        return Thread.currentThread() == workerThread;
    }

    public static final class Settings {
        private final boolean highPriority;

        Settings(boolean highPriority) {
            this.highPriority = highPriority;
        }

        public boolean isHighPriority() {
            return highPriority;
        }
    }
}
