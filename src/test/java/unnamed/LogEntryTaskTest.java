/*
 * Exercises ReportingCore's log writer. Uncaught exceptions and LogEntryTasks log under the
 * Reporting tag and keep one sampled entry in the trotpick_pref preferences under
 * log_sample_value, log_sample_count and log_sample_start. The kept entry works as a one-slot
 * reservoir: with n entries seen, a new one replaces it with chance 1/(n+1). Stored values are
 * capped at 1024 characters, and a task run off core.worker throws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.util.Log;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogEntryTaskTest {
    @After
    public void tearDown() {
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
    }

    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("trotpick_pref", 0);

    private static void onWorker(ReportingCore core, Runnable task) throws Exception {
        // Blocks until the task has run on the worker and fails after 5 seconds.
        core.worker.submit(task).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void uncaughtExceptionIsLoggedAndKeptAsTheSample() throws Exception {
        ReportingCore core = new ReportingCore(RuntimeEnvironment.getApplication(), false);
        Thread thread = new Thread(() -> { throw new IllegalStateException("boom"); });
        thread.setUncaughtExceptionHandler(new ExceptionLogger(core.logWriter, "Thread death"));
        thread.start();
        thread.join();
        // Waiting on an empty worker task lets the sample written for the uncaught exception land
        // before the reads.
        onWorker(core, () -> { });
        // The message part is the handler's label, a colon and the exception's class name; the
        // count starts at 1.
        assertEquals("2Ec33025:Thread death: java.lang.IllegalStateException", prefs.getString("log_sample_value", null));
        assertEquals(1, prefs.getLong("log_sample_count", 0));
        assertEquals("boom", ShadowLog.getLogsForTag("Reporting").get(0).throwable.getMessage());
    }

    @Test
    public void sampleOpensAWindowKeepsOneEntryInCountPlusOneAndCutsAt1024() throws Exception {
        ReportingCore core = new ReportingCore(RuntimeEnvironment.getApplication(), true);
        // The count is stale but no log_sample_start is stored: the first entry opens a window,
        // replaces the old value and restarts the count at 1.
        prefs.edit().putString("log_sample_value", "old").putLong("log_sample_count", 5).commit();
        onWorker(core, new LogEntryTask(core.logWriter, Log.WARN, "disk", 42, null, new IOException("x")));
        // The tag is followed by the argument and then the exception class; the message "x" is not
        // kept.
        assertEquals("2WC33025:disk: 42, java.io.IOException", prefs.getString("log_sample_value", null));
        assertEquals(1, prefs.getLong("log_sample_count", 0));
        assertTrue(prefs.getLong("log_sample_start", 0) > 0);

        // with n entries seen, a new one replaces the kept one with chance 1/(n+1): here about 2^-63
        prefs.edit().putLong("log_sample_count", Long.MAX_VALUE - 1).commit();
        onWorker(core, new LogEntryTask(core.logWriter, Log.ERROR, "late", null, null, null));
        assertEquals("2WC33025:disk: 42, java.io.IOException", prefs.getString("log_sample_value", null));
        // The count still advances to Long.MAX_VALUE without wrapping.
        assertEquals(Long.MAX_VALUE, prefs.getLong("log_sample_count", 0));

        prefs.edit().remove("log_sample_count").commit();
        onWorker(core, new LogEntryTask(core.logWriter, Log.ERROR, "x".repeat(2000), null, null, null));
        // The whole value is cut to 1024 characters: a 9-character prefix plus 1015 of the 2000
        // x's.
        assertEquals("2EC33025:" + "x".repeat(1015), prefs.getString("log_sample_value", null));

        // Running a task on the test thread rather than the worker throws IllegalStateException.
        assertThrows(IllegalStateException.class, new LogEntryTask(core.logWriter, Log.ERROR, "m", null, null, null)::run);
    }
}
