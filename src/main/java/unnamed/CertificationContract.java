package unnamed;

public interface CertificationContract extends ExecutionContext.Element {
  /**
   * This key identifies the element within an ExecutionContext. All lookups share the single
   * INSTANCE.
   */
  final class Holder implements ExecutionContext.Key<CertificationContract> {
    public static final Holder INSTANCE = new CertificationContract.Holder();
  }

  Holder INSTANCE = CertificationContract.Holder.INSTANCE;
}
