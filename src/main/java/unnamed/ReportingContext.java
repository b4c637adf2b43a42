/*
 * Base for the reporting parts, holding the core each was built with; getCore returns that same
 * reference.
 */
package unnamed;

/** A part of the reporting core; getCore() reaches the other parts. */
public abstract class ReportingContext {
    public final ReportingCore context;

    protected ReportingContext(ReportingCore context) {
        this.context = context;
    }

    public ReportingCore getCore() {
        return context;
    }
}
