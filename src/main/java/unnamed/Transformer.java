/*
 * Maps one item to a result, and may throw any checked Exception.
 */
package unnamed;

public interface Transformer<T, R> {

  R apply(T item) throws Exception;
}
