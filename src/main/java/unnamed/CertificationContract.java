package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface CertificationContract extends CoroutineContext.Element {
  /**
   * This key identifies the element within a CoroutineContext. All lookups share the single
   * INSTANCE.
   */
  final class Holder implements CoroutineContext.Key<CertificationContract> {
    public static final Holder INSTANCE = new CertificationContract.Holder();
  }

  Holder INSTANCE = CertificationContract.Holder.INSTANCE;
}
