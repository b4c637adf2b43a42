/*
 * Logger for the reporting parts. log writes at any level under one tag, while logException also
 * writes at error level and queues a LogEntryTask on the core's single worker thread. format
 * builds one message text from up to three optional params.
 */
package unnamed;

import android.util.Log;

/** Writes reporting messages to the log and keeps a sample of the errors in the preferences. */
public class LogWriter extends ReportingContext {
    private static final String TAG = "Reporting";
    public char logType;
    public long sessionId = -1;

    LogWriter(ReportingCore context) {
        super(context);
    }

    public void log(int level, String message) {
        Log.println(level, TAG, message);
    }

    public void logException(String source, Throwable error) {
        Log.e(TAG, source, error);
        context.worker.execute(new LogEntryTask(this, Log.ERROR, source, error, null, null));
    }

    /** The message, then the non-null params after ": "; when persisted, a throwable is only its class name. */
    public static String format(boolean persisted, String message, Object param0, Object param1, Object param2) {
        StringBuilder text = new StringBuilder(message == null ? "" : message);
        String separator = ": ";
        // For example, format(false, "fail", 3, null, "x") gives "fail: 3, x"; a null message
        // starts from an empty string.
        for (Object param : new Object[] {param0, param1, param2}) {
            if (param != null) {
                text.append(separator).append(persisted && param instanceof Throwable ? param.getClass().getName() : param);
                separator = ", ";
            }
        }
        return text.toString();
    }
}
