/*
 * Uncaught-exception handler that sends each throwable, tagged with its fixed source string, to
 * the core log writer; synchronized, so concurrent crashes log one at a time.
 */
package unnamed;

public final class ExceptionLogger implements Thread.UncaughtExceptionHandler {
  public final ReportingContext context;
  public final String source;

  public ExceptionLogger(ReportingContext context, String source) {
    this.context = context;
    ArgChecks.checkNotNull(source);
    this.source = source;
  }

  @Override
  public final synchronized void uncaughtException(Thread t, Throwable e) {
    this.context.getCore().logWriter.logException(source, e);
  }
}
