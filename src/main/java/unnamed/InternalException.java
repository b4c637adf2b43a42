/*
 * Unchecked exception type that adds nothing to RuntimeException.
 */
package unnamed;

public class InternalException extends RuntimeException {
}
