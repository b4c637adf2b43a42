/*
 * Immutable record of a timestamp, session id, payload and nonce, filled through a fluent Builder
 * whose build copies the builder's current values into a new instance. Longs that were never set
 * stay 0, and a payload that was never set stays null.
 */
package unnamed;

/** The value class behind BinaryRecord, made through its Builder. */
public final class BinaryRecordImpl extends BinaryRecord {
    private final long timestamp;
    private final long sessionId;
    private final byte[] payload;
    private final long nonce;

    private BinaryRecordImpl(long timestamp, long sessionId, byte[] payload, long nonce) {
        this.timestamp = timestamp;
        this.sessionId = sessionId;
        this.payload = payload;
        this.nonce = nonce;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public long getSessionId() {
        return sessionId;
    }

    @Override
    public byte[] getPayload() {
        return payload;
    }

    @Override
    public long getNonce() {
        return nonce;
    }

    public static final class Builder extends BinaryRecord.Builder {
        private long timestamp;
        private long sessionId;
        private byte[] payload;
        private long nonce;

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setPayload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public Builder setNonce(long nonce) {
            this.nonce = nonce;
            return this;
        }

        /**
         * Each call makes a new record from the current values, so one builder can build several
         * records, changing fields between calls.
         */
        public BinaryRecord build() {
            return new BinaryRecordImpl(timestamp, sessionId, payload, nonce);
        }
    }
}
