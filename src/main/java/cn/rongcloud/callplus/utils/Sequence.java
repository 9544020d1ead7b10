package cn.rongcloud.callplus.utils;

/**
 * Snowflake-style id generator: milliseconds since the epoch, a 10-bit worker id taken from the
 * seed (the user id), and a 12-bit sequence within one millisecond. The last timestamp and the
 * sequence are shared by all instances, so ids stay unique within the process even though a new
 * Sequence is created for every id.
 */
public final class Sequence {

    /** 2020-01-01T00:00:00Z */
    private static final long DEFAULT_EPOCH = 1577836800000L;
    private static final long WORKER_ID_BITS = 10L;
    private static final long SEQUENCE_BITS = 12L;
    /**
     * Low 12 bits set, 4095, so a millisecond holds at most 4096 ids, sequences 0 to 4095.
     */
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    private static final Object LOCK = new Object();
    private static long sLastTimestamp = -1L;
    private static long sSequence = 0L;

    private final long mEpoch;
    private final long mWorkerId;

    /**
     * @param epoch start of the time component in milliseconds; null uses 2020-01-01
     * @param seed  derives the worker id; null is treated as ""
     */
    public Sequence(Long epoch, String seed) {
        mEpoch = epoch == null ? DEFAULT_EPOCH : epoch;
        // Keeps the low 10 bits of the hash, 0 to 1023, so a negative hash still lands in range.
        // Different seeds can share a worker id.
        mWorkerId = (seed == null ? 0 : seed.hashCode()) & ~(-1L << WORKER_ID_BITS);
    }

    /**
     * @return a new id, or -1 when the clock has moved back behind the last id's time
     */
    public long nextId() {
        synchronized (LOCK) {
            long timestamp = System.currentTimeMillis();
            if (timestamp < sLastTimestamp) {
                return -1;
            }
            if (timestamp == sLastTimestamp) {
                sSequence = (sSequence + 1) & SEQUENCE_MASK;
                if (sSequence == 0) {
                    // This millisecond is used up; wait for the next one.
                    while (timestamp <= sLastTimestamp) {
                        timestamp = System.currentTimeMillis();
                    }
                }
            } else {
                sSequence = 0L;
            }
            sLastTimestamp = timestamp;
            // Time sits above bit 22, the worker id in bits 12 to 21, and the sequence in bits 0
            // to 11. One ms past the epoch, worker 5 and sequence 3 give 4194304 + 20480 + 3 =
            // 4214787.
            return ((timestamp - mEpoch) << (WORKER_ID_BITS + SEQUENCE_BITS))
                    | (mWorkerId << SEQUENCE_BITS)
                    | sSequence;
        }
    }
}
