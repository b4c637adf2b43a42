package unnamed;

public final class SingleValueSource<T> extends ValueStream<T> {

  public SingleValueSource(UpstreamSource<? extends T> parent, T value) {
  }
}
