/*
 * A ValueStream subtype whose constructor takes a source and a value.
 */
package unnamed;

import io.reactivex.ObservableSource;

public final class SingleValueSource<T> extends ValueStream<T> {

  public SingleValueSource(ObservableSource<? extends T> parent, T value) {
  }
}
