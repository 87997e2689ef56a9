package com.welvilio.agent.android.harvest;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

import welvilio.logging.Logger;
import welvilio.logging.LogManager;
import welvilio.com.welvilio.agent.android.LoggerProxy;
import welvilio.com.welvilio.agent.android.harvest.HarvestPrefs;
import welvilio.com.welvilio.agent.android.harvest.UploadDataFactory;
import welvilio.com.welvilio.agent.android.harvest.DataSender;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentRuntime;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData$ActivityInfo;
import com.welvilio.sdk.proto.PBSDKData$ActivityInfo$Builder;

import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Tracks the current activity in static state that the activity handler updates. Public entry
 * points post messages, and the instance methods named welvilioOn... apply them on the handler
 * thread.
 */
public class ActivityInfo {
	private static long startTimeUs = 0;
	private static long endTimeUs = 0;
	private static final Logger logger = LogManager.getLogger();
	private static int activityId = 0;
	private static String activityName = "Launching";
	private static PBSDKData$ActivityInfo$Builder activityInfoBuilder;
	/**
	 * Activity names that are resumed and not yet paused. A pause pops only the name on top.
	 */
	private static Stack activityStack = new Stack();
	/**
	 * Visit stream entries shaped "value@name". Every entry but the last holds a duration; the
	 * last holds its start time.
	 */
	private static ArrayList activityRecords = new ArrayList();
	private static AgentRuntime welvilioAgent = null;
	private static HarvestPrefs agentConfig;
	private static DataSender harvester;

	private static String startingClassName;
	private static String pendingFinishName;
	private static long lastStreamTimeUs = 0;	
	/**
	 * Set by the first startActivity call. The exit paths use it to decide whether an upload is
	 * worth scheduling.
	 */
	public static boolean codeInserted = false;
	private static Lock activityLock = new ReentrantLock();

	public static boolean isCodeInserted(){
		return codeInserted;
	}

	/**
	 * Message "what" codes for the activity handler. Only some are sent from this class.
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
	 * Fills the static fields that the static entry points read. Those entry points assume this
	 * constructor has already run.
	 */
	public ActivityInfo(AgentRuntime paramWelvilioAgent) {
		welvilioAgent = paramWelvilioAgent;
		agentConfig = welvilioAgent.getHarvestPrefs();
		harvester = agentConfig.getDataSender();
		activityInfoBuilder = PBSDKData$ActivityInfo.newBuilder();
	}

	/**
	 * Milliseconds since the agent's start uptime. An exact 0 becomes 10, so a start time is never
	 * 0. appendStreamRecord uses 0 to mean "no previous record". Example: start 5000, now 5000,
	 * result 10.
	 */
	private static long getElapsedTime(long paramLong) {
		long l = paramLong - welvilioAgent.getStartUptime();
		if (l == 0) {
			l += 10;
		}
		return l;
	}

	public static String getActivityName() {
		return activityName;
	}

	public static int getActivityId() {
		return activityId;
	}

	public static ArrayList getActivites() {
		activityLock.lock();
		try {
			ArrayList localArrayList = new ArrayList();
			if (activityRecords.size() > 0) {
				localArrayList.addAll(activityRecords);
				activityRecords.clear();
			} else {
				long l = (SystemClock.uptimeMillis() - welvilioAgent.getStartUptime())
						* 1000L;
				localArrayList.add(l + "@Launching");
			}
			return localArrayList;
		} finally {
			activityLock.unlock();
		}
	}

	/**
	 * Clearing lastStreamTimeUs makes the next append start a fresh stream rather than rewriting
	 * an old entry.
	 */
	public static void resetActivities() {
		activityLock.lock();
		try {
			lastStreamTimeUs = 0;
			if (activityRecords.size() > 0) {
				activityRecords.clear();
			}
		} finally {
			activityLock.unlock();
		}
	}

	/**
	 * Only posts a message. The state change happens in welvilioOnResume on the handler thread.
	 */
	public static void startActivity(String paramString) {
		try {
			if ((!Welvilio.enabled())||(!Agent.getImpl().isRunning())) {
				return;
			}
			if (codeInserted == false) {
				codeInserted  = true;
				Welvilio.fallbackLogger.info("BRAgent running");
			}
			Message localMessage = welvilioAgent.getActivityHandler().obtainMessage();
			localMessage.what = RESUME_ACTIVITY;
			localMessage.obj = paramString;
			localMessage.sendToTarget();
		} catch (Exception e) {
			logger.logException("BRSDK-ACI", e);
		}
	}

	/**
	 * Null or empty names are recorded as "err". The stream append reads startTimeUs and
	 * activityName, so both must be set before appendStreamRecord is called.
	 */
	public  void welvilioOnResume(String paramString) {
		if (agentConfig.shouldSaveData() == false) {
			return;
		}
		if ((paramString != null) && (paramString.length() > 0)) {
			activityName = paramString;
		} else {
			activityName = "err";
		}
		long le = SystemClock.uptimeMillis();
		startTimeUs = getElapsedTime(le);
		startTimeUs *= 1000L;
		activityStack.push(activityName);
		appendStreamRecord(activityRecords);
		activityInfoBuilder.setStartTimeUs(startTimeUs);
		activityInfoBuilder.setEndTimeUs(0L);
		// Id is the MD5 hex of the name, converted to long and narrowed to int. The same name
		// always gives the same id.
		activityId = (int) LoggerProxy.hexToLong(LoggerProxy.md5Hex(activityName));
		activityInfoBuilder.setActivityId(activityId);
		activityInfoBuilder.setActivityName(activityName);		
		if (Welvilio.commonInfoEnabled)
		{
			logger.debug("ActivityInfo add record  activityName="+activityName);
			logger.debug("ActivityResult { name='"
					+ activityName+"' id='"
					+ activityId+"' start='"
					+ startTimeUs+"' end='"
					+ endTimeUs+"' }");
		}
	}

	/**
	 * Name and time travel in a Bundle because Message.obj holds only one object.
	 */
	public static void pauseActivity(String paramString, long paramLong) {
		try {
			if ((!Welvilio.enabled())||(!Agent.getImpl().isRunning())) {
				return;
			}
			Message localMessage = new Message();
			localMessage.what = PAUSE_ACTIVITY;
			Bundle localBundle = new Bundle();
			localBundle.putString("name", paramString);
			localBundle.putLong("time", paramLong);
			localMessage.setData(localBundle);
			welvilioAgent.getActivityHandler().sendMessage(localMessage);
		} catch (Exception e) {
			logger.logException("BRSDK-ACI", e);
		}
	}

	/**
	 * Handles two cases. If finishActivity already popped this name, it is matched through
	 * pendingFinishName. Otherwise the name is popped only if it is on top of the stack. Any other
	 * pause is ignored and sends nothing.
	 */
	public  void welvilioOnPause(String paramString, long paramLong) {
		if (agentConfig.shouldSaveData() == false) {
			return;
		}
		if (paramString == null) {
			logger.error(
					"activity name null!!!");
			return;
		}
		String name = null;
		if ((pendingFinishName != null) && (pendingFinishName.equals(paramString))) {
			name = pendingFinishName;
			pendingFinishName = null;
		} else {
			if (activityStack.size() <= 0) {
				if (startingClassName != null) {
					startingClassName = null;
				}
				return;
			}
			if (((String) activityStack.peek()).equals(paramString) == false) {
				return;
			}
			name = (String) activityStack.pop();
		}
		// paramLong is an uptime in milliseconds. The end time is converted to microseconds like
		// the start time.
		endTimeUs = getElapsedTime(paramLong);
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
		UploadDataFactory uf = new UploadDataFactory();
		harvester.send(uf.buildUploadData(false));
	}

	public static void stopActivity() {
		try {
			if ((!Welvilio.enabled())||(!Agent.getImpl().isRunning())) {
				return;
			}
			Message localMessage = new Message();
			localMessage.what = STOP_ACTIVITY;
			welvilioAgent.getActivityHandler().sendMessage(localMessage);
		} catch (Exception e) {
			logger.logException("BRSDK-ACI", e);
		}
	}

	public static void startActivity(Intent paramIntent) {
		try {
			if ((!Welvilio.enabled())||(!Agent.getImpl().isRunning())) {
				return;
			}
			Message localMessage = new Message();
			localMessage.what = START_ACTIVITY;
			localMessage.obj = paramIntent;
			welvilioAgent.getActivityHandler().sendMessage(localMessage);
		} catch (Exception e) {
			logger.logException("BRSDK-ACI", e);
		}
	}

	public  void welvilioStartActivity(Intent paramIntent) {
		if (agentConfig.shouldSaveData() == false) {
			return;
		}
		if (paramIntent != null) {
			ComponentName localComponentName = paramIntent.getComponent();
			if (localComponentName != null) {
				startingClassName = localComponentName.getClassName();
			}
		}
	}

	/**
	 * Runs on the caller's thread and first waits for the agent's init thread.
	 */
	public static void finishActivity(String paramString) {
		try {
			welvilioAgent.getInitThread().join();
			if ((!Welvilio.enabled())||(!Agent.getImpl().isRunning())) {
				return;
			}
			if (agentConfig.shouldSaveData() == false) {
				logger.warn(
						"No need to save data, agent exit.");
				welvilioAgent.exit();
				return;
			}
			if (activityStack.size() <= 0) {
				return;
			}
			// The popped name is kept in pendingFinishName so the following pause can still close
			// and send it.
			if (((String) activityStack.peek()).equals(paramString)) {
				pendingFinishName = (String) activityStack.pop();
			}
			// Only the finish of the last activity, with no start in flight, goes on to exit or
			// upload. A start in flight is only cleared here.
			if ((activityStack.size() != 0) || (startingClassName != null)) {
				if (startingClassName != null) {
					startingClassName = null;
				}
				return;
			}
			logger.info(
					"finish -- exit and release");
			if (agentConfig.shouldUpload() == false||!isCodeInserted()) {
				logger.warn(
						"No need to upload or inserted failed, agent exit.");
				welvilioAgent.exit();
				return;
			}
			// Message 7 goes to the harvest handler. The sleep gives that handler 500 ms before
			// this thread returns.
			welvilioAgent.getHarvestHandler().sendEmptyMessage(7);
			Thread.sleep(500L);
	   } catch (Exception e) {
		    logger.logException("BRSDK-ACI", e);
		}
	}
	/**
	 * Same exit logic as finishActivity, except it never pops the stack. It proceeds only when the
	 * stack is already empty.
	 */
	public static void exitActivity(){
		try {
			welvilioAgent.getInitThread().join();
			if ((!Welvilio.enabled())||(!Agent.getImpl().isRunning())) {
				return;
			}
			if (agentConfig.shouldSaveData() == false) {
				logger.warn(
						"No need to save data, agent exit.");
				welvilioAgent.exit();
				return;
			}
			if (activityStack.size() > 0 || (startingClassName != null)) {
				return;
			}
			logger.info("destroy -- exit and release");
			if (agentConfig.shouldUpload() == false||!isCodeInserted()) {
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

	/**
	 * Must be called with startTimeUs already set for the new activity. Example: last entry
	 * "2000000@A" and a new start 5000000 give "3000000@A" followed by "5000000@B".
	 */
	private static void appendStreamRecord(ArrayList paramArrayList) {
		activityLock.lock();
		try {
			String localObject;
			if (lastStreamTimeUs != 0) {
				// Replace the previous record's timestamp with its duration
				int i = paramArrayList.size() - 1;
				String str2 = (String) paramArrayList.get(i);
				String[] localObject2 = str2.split("@");
				localObject = (startTimeUs - lastStreamTimeUs) + "@"
						+ localObject2[1];
				paramArrayList.remove(i);
				paramArrayList.add(localObject);
			}
			localObject = startTimeUs + "@" + activityName;
			lastStreamTimeUs = startTimeUs;
			paramArrayList.add((String) localObject);
		} catch (Exception e) {
			logger.error(
					"ActivityInfo -- update createACStream exception");
		} finally {
			activityLock.unlock();
		}
	}

	/**
	 * If no activity has been resumed yet, the shared builder is filled with a "Launching" record
	 * whose start time is now. The caller receives the shared builder itself, not a copy.
	 */
	public PBSDKData$ActivityInfo$Builder getActivityInfoPB() {
		String activityName = activityInfoBuilder.getActivityName();
		if ((activityName == null) || (activityName.length() <= 0)) {
			logger.warn(
					"Get ActivityInfoPB before initializing activity info, return default ActivityInfoPB.");
			activityInfoBuilder.setStartTimeUs((SystemClock.uptimeMillis() - welvilioAgent.getStartUptime()) * 1000L);
			activityInfoBuilder.setEndTimeUs(0L);
			activityInfoBuilder.setActivityName("Launching");
			activityInfoBuilder.setActivityId((int) LoggerProxy.hexToLong(LoggerProxy.md5Hex("Launching")));
		}
		if (Welvilio.commonInfoEnabled)
		{
			String actName = activityInfoBuilder.getActivityName();
			int actId = activityInfoBuilder.getActivityId();
			long startTimeUs = activityInfoBuilder.getStartTimeUs();
			long endTimeUs = activityInfoBuilder.getEndTimeUs();
			logger.info("ActivityResult { name='" + actName
					+ "' id='" + String.valueOf(actId)
					+ "' start='" + String.valueOf(startTimeUs)
					+ "' end='" + String.valueOf(endTimeUs) + "' }");
		}
		return activityInfoBuilder;
	}

	/**
	 * Returns a fresh builder for the current activity with end 0. The shared builder is left
	 * unchanged.
	 */
	public PBSDKData$ActivityInfo$Builder getUnClosedActivityInfoPb() {
		PBSDKData$ActivityInfo$Builder localBuilder = PBSDKData$ActivityInfo.newBuilder();
		localBuilder.setStartTimeUs(startTimeUs);
		localBuilder.setEndTimeUs(0L);
		localBuilder.setActivityName(activityName);
		localBuilder.setActivityId(activityId);
		return localBuilder;
	}
}
