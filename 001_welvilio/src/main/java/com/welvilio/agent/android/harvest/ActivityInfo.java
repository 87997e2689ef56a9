package com.welvilio.agent.android.harvest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

import welvilio.com.welvilio.agent.android.ActivityIdGenerator;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.com.welvilio.agent.android.harvest.UploadDataBuilder;
import welvilio.com.welvilio.agent.android.harvest.DataUploader;
import welvilio.log.WelvilioLogger;
import welvilio.log.WelvilioLoggerFactory;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentContext;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData;

import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Tracks the foreground activity for an app-performance SDK. All state is static and shared, so
 * every instance reads and writes the same fields.
 */
public class ActivityInfo {
    private static long appStartTimeMs;
    private static long startTimeUs;
    private static long endTimeUs;
    private static String activityName;
    private static int activityId;
    private static Stack activityStack;
    private static ArrayList unclosedRecords;
    private static PBSDKData.ActivityInfo.Builder activityInfoBuilder;
    private static HarvestContext harvestConfig;
    private static DataUploader harvestSender;
    private static AgentContext agentContext;
    private static WelvilioLogger logger;
    private static long lastUpdateTimeUs;
    public static boolean codeInserted;
    /**
     * Guards unclosedRecords and lastUpdateTimeUs only. The other static fields are written
     * without it.
     */
    private static Lock stateLock;
    /**
     * Values for Message.what on the work handler. resumeActivity sends 0 and pauseActivity sends
     * 1.
     */
    public static final int RESUME_ACTIVITY = 0;
    public static final int PAUSE_ACTIVITY = 1;
    public static final int ADD_UNCLOSED_DATA = 2;
    public static final int STOP_ACTIVITY = 3;
    public static final int FINISH_ACTIVITY = 4;
    public static final int DESTROY_ACTIVITY = 5;
    public static final int START_ACTIVITY = 6;

    static {
        ActivityInfo.startTimeUs = 0L;
        ActivityInfo.endTimeUs = 0L;
        ActivityInfo.logger = WelvilioLoggerFactory.getLogger();
        ActivityInfo.activityName = "Launcher";
        // Before any resume is seen, the current activity is "Launcher" and its id is derived from
        // that name.
        ActivityInfo.activityId = (int)ActivityIdGenerator.toId(ActivityIdGenerator.hashName(ActivityInfo.activityName));
        ActivityInfo.activityStack = new Stack();
        ActivityInfo.unclosedRecords = new ArrayList();
        ActivityInfo.lastUpdateTimeUs = 0L;
        ActivityInfo.codeInserted = false;
        ActivityInfo.stateLock = new ReentrantLock();
        appStartTimeMs = Welvilio.getAppStartTimeMs();
    }

    public static boolean isCodeInserted() {
        return ActivityInfo.codeInserted;
    }

    /**
     * Overwrites the shared static context, uploader and builder, so the last instance created
     * wins for all callers.
     */
    public ActivityInfo(final AgentContext agentContext) {
        ActivityInfo.agentContext = agentContext;
        ActivityInfo.harvestConfig = ActivityInfo.agentContext.getHarvestUtils();
        ActivityInfo.harvestSender = ActivityInfo.harvestConfig.getDataUploader();
        ActivityInfo.activityInfoBuilder = PBSDKData.ActivityInfo.newBuilder();
    }

    // Offset from app start; a zero offset is replaced by 10.
    private static long relativeTimeMs(final long uptimeMs) {
        long relative;
        // Example: uptime 5000 ms with app start 5000 ms gives 0, which becomes 10. A start or end
        // time is then never zero, and setEndTimeUs(0) can keep meaning "still open".
        if ((relative = uptimeMs - ActivityInfo.appStartTimeMs) == 0L) {
            relative = 10L;
        }
        return relative;
    }

    public static String getActivityName() {
        return ActivityInfo.activityName;
    }

    public static int getActivityId() {
        return ActivityInfo.activityId;
    }

    /**
     * Drains the pending "time@name" records and leaves the list empty. With nothing pending it
     * returns one "Launcher" record stamped with the current offset in microseconds.
     */
    public static ArrayList getActivites() {
        ActivityInfo.stateLock.lock();
        try {
            final ArrayList list = new ArrayList();
            if (ActivityInfo.unclosedRecords.size() > 0) {
                list.addAll(ActivityInfo.unclosedRecords);
                ActivityInfo.unclosedRecords.clear();
            }
            else {
                list.add(((SystemClock.uptimeMillis() - ActivityInfo.appStartTimeMs) * 1000L) + "@" + "Launcher");
            }
            return list;
        }
        finally {
            ActivityInfo.stateLock.unlock();
        }
    }

    public static void resetActivities() {
        ActivityInfo.stateLock.lock();
        try {
            // With lastUpdateTimeUs at 0, the next updateActivityStream adds a new record instead
            // of closing the last one. This keeps it from indexing into a list that has just been
            // cleared.
            ActivityInfo.lastUpdateTimeUs = 0L;
            if (ActivityInfo.unclosedRecords.size() > 0) {
                ActivityInfo.unclosedRecords.clear();
            }
        }
        finally {
            ActivityInfo.stateLock.unlock();
        }
    }

    /**
     * Runs on the caller's thread. It updates the lifecycle monitors right away, then hands the
     * name to the work thread as message 0 for the recording step.
     */
    public static void resumeActivity(final String name) {
        try {
            if (Welvilio.enabled() && Agent.getImpl().isRunning()) {
                welvilio.lifecycle.AppStateMonitor.getInstance().onActivityResume();
                welvilio.lifecycle.ActivityTracker.getInstance().onResume(name);
                // Prints the "BRAgent running" console line only once, on the first resume after
                // the SDK is running.
                if (!ActivityInfo.codeInserted) {
                    ActivityInfo.codeInserted = true;
                    Welvilio.console.print("BRAgent running");
                }
                final Message obtainMessage;
                final Message message = obtainMessage = ActivityInfo.agentContext.getWorkHandler().obtainMessage();
                obtainMessage.what = 0;
                obtainMessage.obj = name;
                message.sendToTarget();
            }
        }
        catch (Exception ex) {
            ActivityInfo.logger.error("BRSDK-ACI", ex);
        }
    }

    /**
     * Recording half of a resume. A null or empty name is stored as "err" so the stack and records
     * never hold an empty name.
     */
    public void welvilioOnResume(final String activityName) {
        if (!ActivityInfo.harvestConfig.isActivityEnabled()) {
            return;
        }
        if (activityName != null && activityName.length() > 0) {
            ActivityInfo.activityName = activityName;
        }
        else {
            ActivityInfo.activityName = "err";
        }
        // Milliseconds from app start, scaled to microseconds. Example: 1234 ms becomes 1234000
        // µs.
        ActivityInfo.startTimeUs = relativeTimeMs(SystemClock.uptimeMillis());
        ActivityInfo.startTimeUs *= 1000L;
        ActivityInfo.activityStack.push(ActivityInfo.activityName);
        // Must run after startTimeUs and activityName are set, because it reads both to close the
        // previous record and open a new one.
        updateActivityStream(ActivityInfo.unclosedRecords);
        activityInfoBuilder.setStartTimeUs(ActivityInfo.startTimeUs);
        // End 0 marks the activity as still in the foreground until a matching pause sets a real
        // end.
        activityInfoBuilder.setEndTimeUs(0L);
        ActivityInfo.activityId = (int)ActivityIdGenerator.toId(ActivityIdGenerator.hashName(ActivityInfo.activityName));
        activityInfoBuilder.setActivityId(ActivityInfo.activityId);
        activityInfoBuilder.setActivityName(ActivityInfo.activityName);
        if (Welvilio.debugEnabled) {
            ActivityInfo.logger.info("ActivityInfo add record " + " activityName=" + ActivityInfo.activityName);
            ActivityInfo.logger.info("ActivityResult { name='" + ActivityInfo.activityName + "' id='" + ActivityInfo.activityId + "' start='" + ActivityInfo.startTimeUs + "' end='" + ActivityInfo.endTimeUs + "' }");
        }
    }

    public static void pauseActivity(final String name) {
        try {
            if (Welvilio.enabled() && Agent.getImpl().isRunning()) {
                // The time is taken here, not on the work thread, so queue delay does not move the
                // end time.
                final long uptimeMillis = SystemClock.uptimeMillis();
                final Message obtainMessage;
                final Message message = obtainMessage = ActivityInfo.agentContext.getWorkHandler().obtainMessage();
                obtainMessage.what = 1;
                final Bundle data = new Bundle();
                data.putString("name", name);
                data.putLong("time", uptimeMillis);
                message.setData(data);
                ActivityInfo.agentContext.getWorkHandler().sendMessage(message);
            }
        }
        catch (Exception ex) {
            ActivityInfo.logger.error("BRSDK-ACI", ex);
        }
    }

    /**
     * Closes the activity only if the name is on top of the stack. A pause for any other name is
     * ignored, and so is an empty stack.
     */
    public void welvilioOnPause(final String name, long pauseTimeMs) {
        if (!ActivityInfo.harvestConfig.isActivityEnabled()) {
            return;
        }
        if (name == null) {
            ActivityInfo.logger.warn("activity name null!!!");
            return;
        }
        if (ActivityInfo.activityStack.size() > 0 && ((String)ActivityInfo.activityStack.peek()).equals(name)) {
            final String closedName = (String)ActivityInfo.activityStack.pop();
            ActivityInfo.endTimeUs = relativeTimeMs(pauseTimeMs);
            ActivityInfo.endTimeUs *= 1000L;
            activityInfoBuilder.setEndTimeUs(ActivityInfo.endTimeUs);
            if (Welvilio.debugEnabled) {
                ActivityInfo.logger.info("ActivityInfo { name='" + closedName + "' id='" + ActivityInfo.activityId + "' start='" + ActivityInfo.startTimeUs + "' end='" + ActivityInfo.endTimeUs + "' }");
            }
            final UploadDataBuilder uploadDataBuilder = new UploadDataBuilder();
            // Each matched pause queues one upload built from the current harvest state.
            ActivityInfo.harvestSender.addPendingRequest(uploadDataBuilder.buildUploadData(false));
        }
    }

    public static void stopActivity() {
        try {
            if (Welvilio.enabled() && Agent.getImpl().isRunning()) {
                welvilio.lifecycle.AppStateMonitor.getInstance().onActivityStop();
            }
        }
        catch (Exception ex) {
            ActivityInfo.logger.error("BRSDK-ACI", ex);
        }
    }

    public static void finishActivity(final Activity activity) {
        try {
            if (Welvilio.enabled() && Agent.getImpl().isRunning()) {
                welvilio.lifecycle.ActivityTracker.getInstance().onFinish(activity);
            }
        }
        catch (Exception ex) {
            ActivityInfo.logger.error("BRSDK-ACI", ex);
        }
    }

    // Records are "time@name"; the previous record's start time is replaced by its duration.
    private static void updateActivityStream(final ArrayList list) {
        // The previous record changes from "startUs@name" to "durationUs@name". Example:
        // "1000000@A" with a next start of 3500000 becomes "2500000@A", then "3500000@B" is
        // appended.
        ActivityInfo.stateLock.lock();
        try {
            if (ActivityInfo.lastUpdateTimeUs != 0L) {
                final int lastIndex = list.size() - 1;
                final String lastRecord = (String)list.get(lastIndex);
                final String closedRecord = ActivityInfo.startTimeUs - ActivityInfo.lastUpdateTimeUs + "@" + lastRecord.split("@")[1];
                list.remove(lastIndex);
                list.add(closedRecord);
            }
            final String record = ActivityInfo.startTimeUs + "@" + ActivityInfo.activityName;
            ActivityInfo.lastUpdateTimeUs = ActivityInfo.startTimeUs;
            list.add(record);
        }
        catch (Exception ex) {
            // A failure here, such as the list being empty while lastUpdateTimeUs is set, is
            // logged and the stream is left as it was.
            ActivityInfo.logger.warn("ActivityInfo -- update createACStream exception");
        }
        finally {
            ActivityInfo.stateLock.unlock();
        }
    }

    /**
     * Returns the shared builder itself, not a copy, so the caller's changes are seen by later
     * calls. An empty name means no resume was recorded yet, and the builder is filled with
     * Launcher defaults.
     */
    public PBSDKData.ActivityInfo.Builder getActivityInfoPB(final boolean withEndTime) {
        final String activityName = activityInfoBuilder.getActivityName();
        if (activityName == null || activityName.length() <= 0) {
            ActivityInfo.logger.notice("Get ActivityInfoPB before initializing activity info, return default ActivityInfoPB.");
            activityInfoBuilder.setStartTimeUs((SystemClock.uptimeMillis() - ActivityInfo.appStartTimeMs) * 1000L);
            activityInfoBuilder.setEndTimeUs(0L);
            activityInfoBuilder.setActivityName("Launcher");
            activityInfoBuilder.setActivityId((int)ActivityIdGenerator.toId(ActivityIdGenerator.hashName("Launcher")));
        }
        if (withEndTime) {
            // Stamps the current offset as the end while leaving the activity open. Unlike
            // relativeTimeMs, this value may be zero.
            activityInfoBuilder.setEndTimeUs((SystemClock.uptimeMillis() - ActivityInfo.appStartTimeMs) * 1000L);
        }
        if (Welvilio.debugEnabled) {
            ActivityInfo.logger.debug("ActivityResult { name='" + activityInfoBuilder.getActivityName() + "' id='" + String.valueOf(activityInfoBuilder.getActivityId()) + "' start='" + String.valueOf(activityInfoBuilder.getStartTimeUs()) + "' end='" + String.valueOf(activityInfoBuilder.getEndTimeUs()) + "' }");
        }
        return activityInfoBuilder;
    }
}
