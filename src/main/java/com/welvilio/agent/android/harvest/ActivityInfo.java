/*
 * Tracks which activity is in the foreground and builds the activity part of upload records. Most
 * static entry points check that the agent is enabled and running, then post a message to the
 * agent's event handler; the instance methods welvilioOnResume, welvilioOnPause and
 * welvilioStartActivity make the state changes when those messages are handled. All state is
 * static: a stack of activity names, a list of "time@name" records guarded by stateLock, and one
 * shared protobuf builder. finishActivity(String) and exitActivity decide when no activity is
 * left, then either exit the agent or ask the harvest handler to upload. The constructor must run
 * before the static methods, since they dereference welvilioAgent and harvestContext.
 */
package com.welvilio.agent.android.harvest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

import welvilio.com.welvilio.agent.android.LoggerProxy;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.com.welvilio.agent.android.harvest.UploadDataBuilder;
import welvilio.com.welvilio.agent.android.harvest.DataUploader;
import welvilio.logging.Logger;
import welvilio.logging.LogManager;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentHook;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.background.AppForegroundStateManager;
import com.welvilio.sdk.proto.PBSDKData$ActivityInfo;
import com.welvilio.sdk.proto.PBSDKData$ActivityInfo$Builder;

import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ActivityInfo {
    /**
     * Time base for every relative timestamp here, read once from Welvilio when the class loads.
     */
    private static long appStartTimeMs;
    /**
     * Microseconds since app start of the most recent resume; it is the start of the open record
     * and of the builder.
     */
    private static long startTimeUs;
    private static long endTimeUs;
    private static String activityName;
    private static int activityId;
    /**
     * Names pushed on resume and popped on pause or finish; the top is the activity whose record
     * is open.
     */
    private static Stack activityStack;
    /**
     * Each entry is "time@name"; the last holds an absolute start time and earlier ones hold
     * durations. Access goes through stateLock.
     */
    private static ArrayList unclosedRecords;
    private static PBSDKData$ActivityInfo$Builder activityInfoBuilder;
    private static AgentHook welvilioAgent = null;
    private static HarvestContext harvestContext;
    private static DataUploader harvester;
    private static Logger logger;
    /**
     * Start time of the last record in unclosedRecords; 0 means there is no open record to close
     * on the next resume.
     */
    private static long lastUpdateTimeUs;
    /**
     * Set by the first resume or start message; the exit paths skip the upload while it is still
     * false.
     */
    public static boolean codeInserted;
    private static Lock stateLock;
    /**
     * Values of Message.what on the event handler. The 7 sent in finishActivity goes to the
     * harvest handler, a different handler, so it is not START_ACTIVITY.
     */
    public static final int RESUME_ACTIVITY = 0;
    public static final int PAUSE_ACTIVITY = 1;
    public static final int ADD_UNCLOSED_DATA = 2;
    public static final int STOP_ACTIVITY = 3;
    public static final int FINISH_ACTIVITY = 4;
    public static final int THREAD_END = 5;
    public static final int DESTROY_ACTIVITY = 6;
    public static final int START_ACTIVITY = 7;

    /**
     * Class name from the last started intent. While set, an empty stack does not lead to exit; it
     * is cleared after blocking one exit check or one pause on an empty stack.
     */
    private static String startingClassName;
    /**
     * Name popped by finishActivity(String), so the pause that follows for that name still closes
     * its record though it is no longer on the stack.
     */
    private static String pendingFinishName;

    static {
        ActivityInfo.startTimeUs = 0L;
        ActivityInfo.endTimeUs = 0L;
        ActivityInfo.logger = LogManager.getLogger();
        ActivityInfo.activityName = "Launcher";
        // The id is the name hashed the same way as in welvilioOnResume, so the same name always
        // yields the same id.
        ActivityInfo.activityId = (int)LoggerProxy.hexToLong(LoggerProxy.md5Hex(ActivityInfo.activityName));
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
     * Overwrites the shared static agent, hub, uploader and builder, so the last instance created
     * wins for all callers.
     */
    public ActivityInfo(final AgentHook agent) {
        welvilioAgent = agent;
        harvestContext = welvilioAgent.getHarvestPrefs();
        harvester = harvestContext.getDataUploader();
        ActivityInfo.activityInfoBuilder = PBSDKData$ActivityInfo.newBuilder();
    }

    // Offset from app start; a zero offset is replaced by 10.
    private static long relativeTimeMs(final long uptimeMs) {
        long relative;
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
     * Drains the records into a new list and empties the shared one. With no records it returns a
     * single Launcher record stamped now, e.g. uptime 5000 ms and app start 2000 ms give
     * "3000000@Launcher".
     */
    public static ArrayList getActivites() {
        ActivityInfo.stateLock.lock();
        try {
            final ArrayList list = new ArrayList();
            if (ActivityInfo.unclosedRecords.size() > 0) {
                list.addAll(ActivityInfo.unclosedRecords);
                ActivityInfo.unclosedRecords.clear();
                ActivityInfo.lastUpdateTimeUs = 0L; // as resetActivities: the next resume adds anew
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

    /**
     * Discards pending records without returning them and resets lastUpdateTimeUs so the next
     * resume closes nothing.
     */
    public static void resetActivities() {
        ActivityInfo.stateLock.lock();
        try {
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
     * Runs on the caller's thread. It updates the foreground-state manager right away, then hands
     * the name to the activity handler as message 0, which counts the resume for
     * BackgroundStateMonitor and records it.
     */
    public static void resumeActivity(final String name) {
        try {
            if (Welvilio.enabled() && Agent.getImpl().isRunning()) {
                AppForegroundStateManager.getInstance().onActivityVisible(name);
                if (!ActivityInfo.codeInserted) {
                    ActivityInfo.codeInserted = true;
                    Welvilio.fallbackLogger.info("BRAgent running");
                }
                final Message obtainMessage;
                // obtainMessage binds the message to the event handler, which is what lets
                // sendToTarget deliver it.
                final Message message = obtainMessage = ActivityInfo.welvilioAgent.getEventHandler().obtainMessage();
                obtainMessage.what = 0;
                obtainMessage.obj = name;
                message.sendToTarget();
            }
        }
        catch (Exception ex) {
            ActivityInfo.logger.logException("BRSDK-ACI", ex);
        }
    }

    /**
     * Only posts a message. The state change happens in welvilioOnResume on the handler thread.
     */
    public static void startActivity(String name) {
        try {
            if ((!Welvilio.enabled())||(!Agent.getImpl().isRunning())) {
                return;
            }
            if (codeInserted == false) {
                codeInserted  = true;
                Welvilio.fallbackLogger.info("BRAgent running");
            }
            Message message = welvilioAgent.getEventHandler().obtainMessage();
            message.what = RESUME_ACTIVITY;
            message.obj = name;
            message.sendToTarget();
        } catch (Exception e) {
            logger.logException("BRSDK-ACI", e);
        }
    }

    /**
     * Makes the given name current: stamps its start, pushes it, closes the previous record and
     * resets the shared builder. Example: uptime 12345 ms with app start 2345 ms gives 10000 ms,
     * stored as 10000000 µs.
     */
    public void welvilioOnResume(final String activityName) {
        if (!ActivityInfo.harvestContext.shouldSaveData()) {
            return;
        }
        if (activityName != null && activityName.length() > 0) {
            ActivityInfo.activityName = activityName;
        }
        else {
            // A null or empty name is recorded as "err" so the stack and records never hold an
            // empty name.
            ActivityInfo.activityName = "err";
        }
        ActivityInfo.startTimeUs = relativeTimeMs(SystemClock.uptimeMillis());
        ActivityInfo.startTimeUs *= 1000L;
        ActivityInfo.activityStack.push(ActivityInfo.activityName);
        // Must follow the start-time assignment, because updateActivityStream uses startTimeUs
        // both to close the previous record and to stamp the new one.
        updateActivityStream(ActivityInfo.unclosedRecords);
        activityInfoBuilder.setStartTimeUs(ActivityInfo.startTimeUs);
        // An end time of 0 marks the builder's activity as still open until welvilioOnPause sets
        // it.
        activityInfoBuilder.setEndTimeUs(0L);
        ActivityInfo.activityId = (int)LoggerProxy.hexToLong(LoggerProxy.md5Hex(ActivityInfo.activityName));
        activityInfoBuilder.setActivityId(ActivityInfo.activityId);
        activityInfoBuilder.setActivityName(ActivityInfo.activityName);
        if (Welvilio.commonInfoEnabled) {
            ActivityInfo.logger.info("ActivityInfo add record " + " activityName=" + ActivityInfo.activityName);
            ActivityInfo.logger.info("ActivityResult { name='" + ActivityInfo.activityName + "' id='" + ActivityInfo.activityId + "' start='" + ActivityInfo.startTimeUs + "' end='" + ActivityInfo.endTimeUs + "' }");
        }
    }

    /**
     * The uptime is read on the caller's thread before posting, so the end time reflects the pause
     * itself rather than when the handler gets to it.
     */
    public static void pauseActivity(final String name) {
        try {
            if (Welvilio.enabled() && Agent.getImpl().isRunning()) {
                final long uptimeMillis = SystemClock.uptimeMillis();
                final Message obtainMessage;
                final Message message = obtainMessage = ActivityInfo.welvilioAgent.getEventHandler().obtainMessage();
                obtainMessage.what = 1;
                final Bundle data = new Bundle();
                data.putString("name", name);
                data.putLong("time", uptimeMillis);
                message.setData(data);
                ActivityInfo.welvilioAgent.getEventHandler().sendMessage(message);
            }
        }
        catch (Exception ex) {
            ActivityInfo.logger.logException("BRSDK-ACI", ex);
        }
    }

    /**
     * Same as the one-argument form, but the caller supplies the uptime that becomes the end time.
     */
    public static void pauseActivity(String name, long uptimeMillis) {
        try {
            if ((!Welvilio.enabled())||(!Agent.getImpl().isRunning())) {
                return;
            }
            Message message = new Message();
            message.what = PAUSE_ACTIVITY;
            Bundle data = new Bundle();
            data.putString("name", name);
            data.putLong("time", uptimeMillis);
            message.setData(data);
            welvilioAgent.getEventHandler().sendMessage(message);
        } catch (Exception e) {
            logger.logException("BRSDK-ACI", e);
        }
    }

    /**
     * Closes the current record only if the name matches pendingFinishName or the top of the
     * stack; any other pause is ignored. A closed record is then built into upload data and queued
     * on the uploader.
     */
    public  void welvilioOnPause(String activityName, long uptimeMs) {
        if (harvestContext.shouldSaveData() == false) {
            return;
        }
        if (activityName == null) {
            logger.error(
                    "activity name null!!!");
            return;
        }
        String name = null;
        if ((pendingFinishName != null) && (pendingFinishName.equals(activityName))) {
            name = pendingFinishName;
            pendingFinishName = null;
        } else {
            // A pause with nothing on the stack records nothing but clears a pending starting
            // class.
            if (activityStack.size() <= 0) {
                if (startingClassName != null) {
                    startingClassName = null;
                }
                return;
            }
            // A pause for an activity that is not on top leaves the stack as it is and records
            // nothing.
            if (((String) activityStack.peek()).equals(activityName) == false) {
                return;
            }
            name = (String) activityStack.pop();
        }
        // uptimeMs is an uptime in milliseconds. The end time is converted to microseconds like
        // the start time.
        endTimeUs = relativeTimeMs(uptimeMs);
        endTimeUs *= 1000L;
        activityInfoBuilder.setEndTimeUs(endTimeUs);
        if (Welvilio.commonInfoEnabled)
        {
            logger.debug("ActivityInfo { name='"
                    + name+"' id='"
                    + activityId+"' start='"
                    + startTimeUs+"' end='"
                    + endTimeUs+"' }");
        }
        final UploadDataBuilder uploadDataBuilder = new UploadDataBuilder();
        harvester.addSavedData(uploadDataBuilder.buildUploadData(false));
    }

    /**
     * Posted to the activity handler like a resume, so BackgroundStateMonitor sees resumes and
     * stops in order.
     */
    public static void stopActivity() {
        try {
            if ((!Welvilio.enabled())||(!Agent.getImpl().isRunning())) {
                return;
            }
            Message message = new Message();
            message.what = STOP_ACTIVITY;
            welvilioAgent.getEventHandler().sendMessage(message);
        } catch (Exception e) {
            logger.logException("BRSDK-ACI", e);
        }
    }

    public static void startActivity(Intent intent) {
        try {
            if ((!Welvilio.enabled())||(!Agent.getImpl().isRunning())) {
                return;
            }
            Message message = new Message();
            message.what = START_ACTIVITY;
            message.obj = intent;
            welvilioAgent.getEventHandler().sendMessage(message);
        } catch (Exception e) {
            logger.logException("BRSDK-ACI", e);
        }
    }

    /**
     * Only an intent with an explicit component sets startingClassName; a null intent or implicit
     * intent leaves it unchanged.
     */
    public  void welvilioStartActivity(Intent intent) {
        if (harvestContext.shouldSaveData() == false) {
            return;
        }
        if (intent != null) {
            ComponentName component = intent.getComponent();
            if (component != null) {
                startingClassName = component.getClassName();
            }
        }
    }

    /**
     * Only reports the activity as not visible; the stack and records are not touched.
     */
    public static void finishActivity(final Activity activity) {
        try {
            if (Welvilio.enabled() && Agent.getImpl().isRunning()) {
                AppForegroundStateManager.getInstance().onActivityNotVisible(activity);
            }
        }
        catch (Exception ex) {
            ActivityInfo.logger.logException("BRSDK-ACI", ex);
        }
    }

    public static void finishActivity(String name) {
        try {
            // Blocks the caller until agent initialisation has finished, so the checks below see
            // its final state.
            welvilioAgent.getInitThread().join();
            if ((!Welvilio.enabled())||(!Agent.getImpl().isRunning())) {
                return;
            }
            // With saving disabled the agent is shut down at once instead of tracking further.
            if (harvestContext.shouldSaveData() == false) {
                logger.warn(
                        "No need to save data, agent exit.");
                welvilioAgent.exit();
                return;
            }
            if (activityStack.size() <= 0) {
                return;
            }
            // Pops only when the named activity is on top; otherwise the stack stays as it is but
            // the exit checks below still run.
            if (((String) activityStack.peek()).equals(name)) {
                pendingFinishName = (String) activityStack.pop();
            }
            // Returns while activities remain or another one is being started; only an empty stack
            // with no pending start reaches the exit path.
            if ((activityStack.size() != 0) || (startingClassName != null)) {
                if (startingClassName != null) {
                    startingClassName = null;
                }
                return;
            }
            logger.info(
                    "finish -- exit and release");
            // Exits without uploading when uploads are off or no lifecycle message was ever sent.
            if (harvestContext.shouldUpload() == false||!isCodeInserted()) {
                logger.warn(
                        "No need to upload or inserted failed, agent exit.");
                welvilioAgent.exit();
                return;
            }
            // Requests the upload from the harvest handler, then blocks the calling thread for 500
            // ms.
            welvilioAgent.getHarvestHandler().sendEmptyMessage(7);
            Thread.sleep(500L);
       } catch (Exception e) {
            logger.logException("BRSDK-ACI", e);
        }
    }
    /**
     * Same exit logic as finishActivity(String), but nothing is popped; it acts only when the
     * stack is already empty and no start is pending.
     */
    public static void exitActivity(){
        try {
            welvilioAgent.getInitThread().join();
            if ((!Welvilio.enabled())||(!Agent.getImpl().isRunning())) {
                return;
            }
            if (harvestContext.shouldSaveData() == false) {
                logger.warn(
                        "No need to save data, agent exit.");
                welvilioAgent.exit();
                return;
            }
            if (activityStack.size() > 0 || (startingClassName != null)) {
                return;
            }
            logger.info("destroy -- exit and release");
            if (harvestContext.shouldUpload() == false||!isCodeInserted()) {
                logger.warn(
                        "No need to upload or inserted failed, agent exit.");
                welvilioAgent.exit();
                return;
            }
            welvilioAgent.getHarvestHandler().sendEmptyMessage(7);
            Thread.sleep(500);
        } catch (Exception e) {
            logger.logException("BRSDK-ACI", e);
        }
    }

    // Records are "time@name"; the previous record's start time is replaced by its duration.
    private static void updateActivityStream(final ArrayList list) {
        // Example: with "2000000@Main" open (lastUpdateTimeUs 2000000) and startTimeUs 5000000,
        // the last entry becomes "3000000@Main" and "5000000@Detail" is appended. An exception is
        // only logged.
        ActivityInfo.stateLock.lock();
        try {
            // A zero lastUpdateTimeUs means the list was drained or reset, so there is no previous
            // record to turn into a duration.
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
            ActivityInfo.logger.warn("ActivityInfo -- update createACStream exception");
        }
        finally {
            ActivityInfo.stateLock.unlock();
        }
    }

    /**
     * Fills Launcher defaults if no resume has named the builder yet; withEndTime stamps the end
     * as now, relative to app start. The shared static builder itself is returned, so changes by
     * callers affect later calls.
     */
    public PBSDKData$ActivityInfo$Builder getActivityInfoPB(final boolean withEndTime) {
        final String activityName = activityInfoBuilder.getActivityName();
        if (activityName == null || activityName.length() <= 0) {
            ActivityInfo.logger.notice("Get ActivityInfoPB before initializing activity info, return default ActivityInfoPB.");
            activityInfoBuilder.setStartTimeUs((SystemClock.uptimeMillis() - ActivityInfo.appStartTimeMs) * 1000L);
            activityInfoBuilder.setEndTimeUs(0L);
            activityInfoBuilder.setActivityName("Launcher");
            activityInfoBuilder.setActivityId((int)LoggerProxy.hexToLong(LoggerProxy.md5Hex("Launcher")));
        }
        if (withEndTime) {
            activityInfoBuilder.setEndTimeUs((SystemClock.uptimeMillis() - ActivityInfo.appStartTimeMs) * 1000L);
        }
        if (Welvilio.commonInfoEnabled) {
            ActivityInfo.logger.debug("ActivityResult { name='" + activityInfoBuilder.getActivityName() + "' id='" + String.valueOf(activityInfoBuilder.getActivityId()) + "' start='" + String.valueOf(activityInfoBuilder.getStartTimeUs()) + "' end='" + String.valueOf(activityInfoBuilder.getEndTimeUs()) + "' }");
        }
        return activityInfoBuilder;
    }

    /**
     * The shared builder without an end stamp; the "Launcher" defaults and the
     * app-start time base are the ones of getActivityInfoPB(boolean).
     */
    public PBSDKData$ActivityInfo$Builder getActivityInfoPB() {
        return getActivityInfoPB(false);
    }

    /**
     * Builds a separate builder from the static fields, with end 0, so the shared builder is left
     * untouched.
     */
    public PBSDKData$ActivityInfo$Builder getUnClosedActivityInfoPb() {
        PBSDKData$ActivityInfo$Builder builder = PBSDKData$ActivityInfo.newBuilder();
        builder.setStartTimeUs(startTimeUs);
        builder.setEndTimeUs(0L);
        builder.setActivityName(activityName);
        builder.setActivityId(activityId);
        return builder;
    }
}
