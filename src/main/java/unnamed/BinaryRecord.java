/*
 * Abstract record of timestamp, session id, payload and nonce; newBuilder always returns a
 * BinaryRecordImpl.Builder.
 */
package unnamed;

public abstract class BinaryRecord {

  public static Builder newBuilder() {
    return new BinaryRecordImpl.Builder();
  }

  public abstract long getTimestamp();
  public abstract long getSessionId();
  public abstract byte[] getPayload();
  public abstract long getNonce();

  public abstract static class Builder {

  }
}
