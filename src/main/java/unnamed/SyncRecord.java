/*
 * Immutable record of one sync entry: label, source, state, detail, progress, date and timestamp.
 * Static int codes for statuses and errors are what state is compared against. The codes are
 * assigned in a static block and exposed through getters.
 */
package unnamed;

import java.util.Date;

public final class SyncRecord {
    public final String label;
    private final String source;
    public final int state;
    private final String detail;
    private final int progress;

    public final Date date;
    private final long timestamp;
    /**
     * These code fields are not final, so any code can reassign them. isSynced reads STATE_SYNCED
     * at the time it is called.
     */
    public static int STATUS_IDLE = 2;
    public static int STATUS_RUNNING;
    public static int STATUS_DONE;
    public static int ERROR_NETWORK;
    public static int ERROR_AUTH;
    public static int ERROR_TIMEOUT;
    public static int STATE_SYNCED;
    public static int ERROR_LIMIT;
    public static int ERROR_QUOTA;
    public static int ERROR_CONFLICT;
    public static int ERROR_UNKNOWN;

    public static final int getStatusIdle() {
        return STATUS_IDLE;
    }

    public static final int getStatusRunning() {
        return STATUS_RUNNING;
    }

    public static final int getStatusDone() {
        return STATUS_DONE;
    }

    public static final int getErrorNetwork() {
        return ERROR_NETWORK;
    }

    public static final int getErrorAuth() {
        return ERROR_AUTH;
    }

    public static final int getErrorTimeout() {
        return ERROR_TIMEOUT;
    }

    public static final int getStateSynced() {
        return STATE_SYNCED;
    }

    public static final int getErrorLimit() {
        return ERROR_LIMIT;
    }

    public static final int getErrorQuota() {
        return ERROR_QUOTA;
    }

    public static final int getErrorConflict() {
        return ERROR_CONFLICT;
    }

    public static final int getErrorUnknown() {
        return ERROR_UNKNOWN;
    }

    public final boolean isComplete() {
        // Any progress of 100 or more counts as complete, so values above 100 do too.
        return this.progress >= 100;
    }

    public final boolean isSynced() {
        return this.state == STATE_SYNCED;
    }

    private SyncRecord(String label, String source, int state, String detail, int progress, Date date, long timestamp) {
        this.label = label;
        this.source = source;
        this.state = state;
        this.detail = detail;
        this.progress = progress;
        this.date = date;
        this.timestamp = timestamp;
    }

    // Each set bit of defaultsMask replaces the matching argument with its default value.
    public SyncRecord(String label, String source, int state, String detail, int progress, Date date, long timestamp, int defaultsMask) {
        // Bit 1 clears label, 2 clears source, 8 clears detail, 0x10 sets progress to 0, 0x20 uses
        // the current time for date and 0x40 sets timestamp to -1. Bit 4 is not checked, so state
        // is always taken as passed. Example: mask 0x21 gives a null label and new Date() and
        // keeps the rest.
        this((defaultsMask & 1) != 0 ? null : label, (defaultsMask & 2) != 0 ? null : source, state,
                (defaultsMask & 8) != 0 ? null : detail, (defaultsMask & 0x10) != 0 ? 0 : progress,
                (defaultsMask & 0x20) != 0 ? new Date() : date, (defaultsMask & 0x40) != 0 ? -1L : timestamp);
    }


    /**
     * Marker type with no state; DEFAULT below is one instance of it.
     */
    public static final class DefaultMarker {
        private DefaultMarker() {
        }

        public DefaultMarker(byte marker) {
            this();
        }
    }


    public static final DefaultMarker DEFAULT = new DefaultMarker((byte) 0);

    static {
        // STATUS_IDLE is set to 2 again here, matching its initializer. The codes fall into
        // groups: 1–3 for statuses, 20–22 for errors, 30 for synced and 40–43 for errors.
        STATUS_IDLE = 2;
        STATUS_RUNNING = 1;
        STATUS_DONE = 3;
        ERROR_NETWORK = 20;
        ERROR_AUTH = 21;
        ERROR_TIMEOUT = 22;
        STATE_SYNCED = 30;
        ERROR_LIMIT = 40;
        ERROR_QUOTA = 41;
        ERROR_CONFLICT = 42;
        ERROR_UNKNOWN = 43;
    }
}
