/*
 * Holds at most one crash log builder waiting to be reported, in a static slot guarded by a lock,
 * plus a plain holder for one crash's start time, error dump, exception name and cause. A producer
 * stores a builder with setPendingCrashLog, and a later setPendingCrashLog overwrites any builder
 * that was not yet taken. takePendingCrashLog hands the builder out and empties the slot, so each
 * stored builder is returned at most once. The instance fields are filled by ThreadInfo and copied
 * into the builder it stores.
 */
package welvilio.com.welvilio.agent.android.harvest.crash;

import com.welvilio.sdk.proto.PBSDKData;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class CrashInfo {
	/**
	 * The single pending slot; null means nothing waits to be reported.
	 */
	private static PBSDKData.CrashLog.Builder pendingCrashLog = null;
	private static Logger log = LogManager.getLogger();
	/**
	 * Makes the read-and-clear in takePendingCrashLog atomic with respect to a concurrent
	 * setPendingCrashLog, so a log is never returned twice.
	 */
	private static Lock pendingCrashLogGuard = new ReentrantLock();
	private long           startTime;
	private String         errorDump;
	private String 		   exceptionName;
	private String 		   causedBy;
	/**
	 * Returns null when the slot is empty; otherwise it returns the builder and nulls the slot
	 * before releasing the lock. When commonInfoEnabled is set, it also writes the taken log's
	 * fields at debug level.
	 */
	public static PBSDKData.CrashLog.Builder takePendingCrashLog() {
		PBSDKData.CrashLog.Builder crashLog = null;
        pendingCrashLogGuard.lock();
        try {
            if (pendingCrashLog == null) {
                return null;
            } else {
                crashLog = pendingCrashLog;
                pendingCrashLog = null;
                if (com.welvilio.agent.android.Welvilio.commonInfoEnabled) {
					log.debug(new StringBuilder("CrashInfo { start='").append(
							crashLog.getStartTimeUs()).append("' exceptionName='")
							.append(crashLog.getExceptionName()).append(
							"' causedBy='")
							.append(crashLog.getCausedBy()).append("' errorDump='")
							.append(crashLog.getErrordump())
							.append("' activityStream='")
							.append(crashLog.getActivityStream()).append("' }").toString());
				}
                return crashLog;
            }
        } finally {
        	// Unlocking in finally releases the lock on both early returns inside the try.
        	pendingCrashLogGuard.unlock();
        }
    }
	/**
	 * Replaces whatever is pending without merging; passing null clears the slot.
	 */
	public static void setPendingCrashLog(PBSDKData.CrashLog.Builder crashLog) {
        pendingCrashLogGuard.lock();
        try {
            CrashInfo.pendingCrashLog = crashLog;
        } finally {
        	pendingCrashLogGuard.unlock();
        }
    }
	public final long getStartTime() {
        return startTime;
    }
    public final String getErrorDump() {
        return errorDump;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public final void setErrorDump(String errorDump) {
        this.errorDump = errorDump;
    }
    public final String getExceptionName() {
		return exceptionName;
	}
    public final String getCausedBy() {
		return causedBy;
	}
	public final void setExceptionName(String exceptionName) {
		this.exceptionName = exceptionName;
	}
	public final void setCausedBy(String causedBy) {
		this.causedBy = causedBy;
	}
	@Override
	public final String toString() {
        // Only the start time and error dump are printed; exceptionName and causedBy are left out.
        return new StringBuilder("CrashInfo { start='").append(startTime).append("' errordump='\n").append(errorDump).append("' }").toString();
    }
}
