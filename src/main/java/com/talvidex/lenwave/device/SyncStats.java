package com.talvidex.lenwave.device;

/**
 * Snapshot of the last history sync, taken by DeviceSession.getSyncStats(): the beats synced
 * (syncProgress), the records synced (totalCount) and, for the speed ball, their total duration.
 */
public class SyncStats {
    private int syncProgress;
    private int totalCount;
    private int totalDuration;

    public void setSyncProgress(int syncProgress) {
        this.syncProgress = syncProgress;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    /** Beats synced. */
    public int getSyncedCount() {
        return syncProgress;
    }

    /** Same value as getSyncedCount(). */
    public int getCompleted() {
        return syncProgress;
    }

    /** Records synced. */
    public int getTotalCount() {
        return totalCount;
    }

    /** Same value as getTotalCount(). */
    public int getTotal() {
        return totalCount;
    }

    /** Same value as getTotalCount(). */
    public int getExtraCount() {
        return totalCount;
    }
}
