/*
 * Turns a Java crash or an ANR into a protobuf crash log and parks it through
 * CrashInfo.setPendingCrashLog. For crashes, captureThreads first builds the crashing thread's
 * entry, and that constructor fills a CrashInfo from the throwable, stamps the log with a time in
 * microseconds since agent start, attaches the activity trail and device state, and stores the
 * log. It then snapshots every other thread. submitAnr builds the same kind of log around an ANR
 * record. buildActivityStream rewrites the last "time@name" activity entry relative to the crash
 * time and appends the crash trail, and compactTrail expands that trail into one ";"-separated
 * entry per trail item. The static crashStartTime is written by the crash constructor before it
 * calls buildActivityStream(0), which reads it back.
 */
package welvilio.com.welvilio.agent.android.harvest.crash;

import android.os.SystemClock;

import welvilio.com.welvilio.agent.android.harvest.DeviceStateCollector;

import welvilio.logging.LogManager;

import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.sdk.proto.PBSDKData;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// java crash 线程信息
public final class ThreadInfo {
	/**
	 * Microseconds since agent start of the most recent Java crash; it is used when
	 * buildActivityStream gets anrTime 0.
	 */
	private static long crashStartTime = 0l;
	private long               threadId;// Thread.getId
	private String             threadName;// Thread.getName
	private int                threadPriority;// Thread.getPriority
	private StackTraceElement[] stackTrace;
	private String             state;// Thread.getState
	/**
	 * Serializes calls to elapsedSinceAppStart.
	 */
	private static Lock crashActivityLock = new ReentrantLock();

	public ThreadInfo() {
	}

	/**
	 * Reads id, name, priority and state from the current thread, not from the thread that created
	 * the throwable. If the throwable has no stack frames, nothing is written into crashInfo and
	 * no pending log is stored.
	 */
	private ThreadInfo(Throwable throwable, CrashInfo crashInfo, long startTimeAbsolute) {
		threadId = Thread.currentThread().getId();
		threadName = Thread.currentThread().getName();
		threadPriority = Thread.currentThread().getPriority();
		stackTrace = throwable.getStackTrace();
		state = Thread.currentThread().getState().toString();
		String moreInfo = "";
		if (stackTrace != null && stackTrace.length > 0) {
			for (int i = 0; i < stackTrace.length; i++) {
				StackTraceElement stackTraceElement = stackTrace[i];
				moreInfo += new StringBuilder("at ").append(stackTraceElement).append("\r\n").toString();
			}
			
	        String exceptionName;
	        
	        // Example: java.lang.IllegalStateException gives "Caused by:
	        // java.lang.IllegalStateException", and splitting on "." leaves
	        // "IllegalStateException" as the last piece. A class in the default package yields one
	        // piece, so the name keeps the "Caused by: " prefix.
	        String detailedMessage = new StringBuilder("Caused by: ").append(throwable.getClass().getName()).toString();
	        String []exceptionNames = detailedMessage.split("\\.");
	        exceptionName = exceptionNames[exceptionNames.length-1];
	        String message = throwable.getMessage();
	        // A null or empty message becomes "", so causedBy then ends in a bare ":" after the
	        // class name.
	        if(message == null ||(message.length() <= 0)){
	        	message = "";
	        }
	        detailedMessage += ":"+message;
			String stackDump = detailedMessage + "\r\n" + moreInfo;
			crashInfo.setStartTime(startTimeAbsolute);
			crashInfo.setExceptionName(exceptionName);
			crashInfo.setCausedBy(detailedMessage);
			crashInfo.setErrorDump(stackDump);
			if (stackDump.length() != 0) {
				PBSDKData.CrashLog.Builder crashLog =
						PBSDKData.CrashLog.newBuilder();

				// The elapsed milliseconds are multiplied by 1000 to get microseconds. Example:
				// crash at 5000 with agent start at 2000 gives 3,000,000. A failure inside
				// elapsedSinceAppStart yields -1000.
				crashStartTime = elapsedSinceAppStart(crashInfo.getStartTime())*1000;
				crashLog.setStartTimeUs(crashStartTime);
				crashLog.setCausedBy(crashInfo.getCausedBy());
				crashLog.setExceptionName(crashInfo.getExceptionName());
				crashLog.setErrordump(crashInfo.getErrorDump());
				crashLog.setActivityStream(compactTrail(buildActivityStream(0)));
				crashLog.setCrashGuid(UUID.randomUUID().toString());
				crashLog.setDevState(DeviceStateCollector.getInstance().toProtoBuilder());
				if (Welvilio.getContext() != null) {
					crashLog.setAppName(Welvilio.getContext().getPackageName());
				}
				CrashInfo.setPendingCrashLog(crashLog);
			}
		}
	}

	/**
	 * ANR path: it passes its own microsecond time to buildActivityStream, so crashStartTime is
	 * neither read nor changed, and any log still pending is overwritten.
	 */
	public static void submitAnr(PBSDKData.ANRLog.Builder anrLog, long startTimeAbsolute) {

		PBSDKData.CrashLog.Builder crashLog =
				PBSDKData.CrashLog.newBuilder();

		long startTime = elapsedSinceAppStart(startTimeAbsolute) * 1000;
		crashLog.setStartTimeUs(startTime);
		crashLog.setActivityStream(compactTrail(buildActivityStream(startTime)));
		crashLog.setAnrInfos(anrLog);
		crashLog.setCrashGuid(UUID.randomUUID().toString());
		crashLog.setDevState(DeviceStateCollector.getInstance().toProtoBuilder());
		if (Welvilio.getContext() != null) {
			crashLog.setAppName(Welvilio.getContext().getPackageName());
		}
		CrashInfo.setPendingCrashLog(crashLog);
	}

	/**
	 * Entries with exactly two "@" parts are kept as they are. Entries with more parts are
	 * expanded. Example: "100@Main@t1####t2" splits into "100", "Main", and "t1####t2". pos is
	 * 3+4+2=9, so the text after "100@Main@" splits into t1 and t2, which gives
	 * "100@Main@t1;100@Main@t2". Entries without any "@" are dropped.
	 */
	private static String compactTrail(String activityStream){
		if(activityStream == null){
			return null;
		}
		StringBuffer temp = new StringBuffer();
		String info = activityStream;
		String[] oldActivityStreams = info.split(";");
		for(int i=0; i < oldActivityStreams.length; i++){
			String[] activityStreamElements = oldActivityStreams[i].split("@");
			if(activityStreamElements.length == 2){
				temp.append(activityStreamElements[0]);
				temp.append("@");
				temp.append(activityStreamElements[1]);
				temp.append(";");
			}else if(activityStreamElements.length > 2){
				//带轨迹的条目：跳过前两段及其 "@" 分隔符，其余按 "####" 拆分
				int pos = (activityStreamElements[0] + activityStreamElements[1]).getBytes().length + 2;//1+ 1
				String data = oldActivityStreams[i].substring(pos);
				String[] touchTracers = data.split("####");
				for(int j=0; j < touchTracers.length; j++){
					temp.append(activityStreamElements[0]);
					temp.append("@");
					temp.append(activityStreamElements[1]);
					temp.append("@");
					temp.append(touchTracers[j]);
					temp.append(";");
				}
			}
		}
		String result = "";
		// The trailing ";" is removed. When nothing was appended, the result is "", not null.
		if(temp.toString().endsWith(";")){
			result = temp.substring(0, temp.length()-1);
		}
		return result;
	}

	/**
	 * Each activity entry is "microseconds@name". The method returns "" when the list is empty. It
	 * also consumes the crash trail, so a second call for the same crash gets no trail items.
	 */
	public static String buildActivityStream(long anrTime) {
		ArrayList<String> activities = com.welvilio.agent.android.harvest.ActivityInfo.getActivites();
		if (activities.size() <= 0) {
			LogManager.getLogger().warn("No activities!");
			return "";
		}
		String elementsSpliter = ";";
		int index = activities.size() - 1;
		String result = "";
		String lastActivity;
		// With a single activity, the entry is measured against the current uptime instead of
		// anrTime. The trail is appended after "@", with "####" between items.
		if (index == 0) {
			lastActivity = activities.get(index);
			int pos = lastActivity.indexOf("@");
			long newTime = 0l;
			// Example: uptime 12,000 ms with agent start 2,000 ms gives 10,000,000 µs; an entry
			// "4000000@Main" then becomes "6000000@Main".
			newTime = (SystemClock.uptimeMillis()-AgentConfig.getInstance().getStartUptime())*1000;
			// 单位修改为微秒
			long relativeStartTime = newTime
					- Long.parseLong(lastActivity.substring(0, pos));
			String newActivityName = lastActivity.substring(pos + 1, lastActivity.length());
			newActivityName = relativeStartTime + "@" + newActivityName;
			//将retrace信息也写到trail的activityName上
			int tracerLength = CrashTrail.getInstance().getCrashTrailBeanList().size();
			if(tracerLength != 0){
					for(int i=0; i < tracerLength; i++){
						if(i==0){
							newActivityName +=  "@" + CrashTrail.getInstance().getCrashTrailBeanList().get(i).toString();
						}else{
							newActivityName +=  "####" + CrashTrail.getInstance().getCrashTrailBeanList().get(i).toString();
						}
					}
				CrashTrail.getInstance().clearCrashTrailBeanList();
			}
			return newActivityName;
		} else {
			lastActivity = activities.get(index);
			int pos = lastActivity.indexOf("@");
			// 0 marks the crash path, which measures against the stored crash start time.
			if (anrTime == 0) {
				anrTime = crashStartTime;//取崩溃栈信息开始时间
			}
			long relativeStartTime = anrTime - Long.parseLong(lastActivity.substring(0, pos));
			String newActivityName = lastActivity.substring(pos + 1, lastActivity.length());
			newActivityName = relativeStartTime + "@" + newActivityName;
			// Replacing the last element keeps the list order while the rewritten entry goes back
			// at the end.
			activities.remove(index);
			activities.add(newActivityName);
		}
		for (String info : activities) {
			if (result.length() <= 0) {
				result += info;
			} else {
				result += elementsSpliter + info;
			}
		}
		//将retrace信息也写到trail的activityName上
		int tracerLength = CrashTrail.getInstance().getCrashTrailBeanList().size();
		if(tracerLength != 0){
				for(int i=0; i < tracerLength; i++){
					if(i==0){
						result +=  "@" + CrashTrail.getInstance().getCrashTrailBeanList().get(i).toString();
					}else{
						result +=  "####" + CrashTrail.getInstance().getCrashTrailBeanList().get(i).toString();
					}
				}
			CrashTrail.getInstance().clearCrashTrailBeanList();
		}
		return result;
	}

	/**
	 * Returns endTime minus the agent's start uptime, or -1 if reading the start uptime throws.
	 */
	private static long elapsedSinceAppStart(final long endTime) {
		crashActivityLock.lock();
		long startTime = 0;
		try {
			startTime = com.welvilio.agent.android.AgentConfig.getInstance().getStartUptime();
			long elapsedTime = endTime - startTime;
			return elapsedTime;
		} catch (Exception e) {
			return -1L;
		} finally {
			crashActivityLock.unlock();
		}
	}
	/**
	 * Snapshot of a thread other than the crashing one, using the trace from
	 * Thread.getAllStackTraces.
	 */
	private ThreadInfo(Thread thread, StackTraceElement[] stackTraces) {
		threadId=thread.getId();
		threadName=thread.getName();
		threadPriority=thread.getPriority();
		stackTrace=stackTraces;
		state=thread.getState().toString();
	}
	/**
	 * Element 0 is the crashing thread. Constructing it fills crashInfo and stores the pending
	 * crash log as a side effect, before the other threads are read.
	 */
	public static ArrayList captureThreads(Throwable exception, CrashInfo crashInfo, long startTimeAbsolute){
		ArrayList<ThreadInfo> threadsInfo=new ArrayList<ThreadInfo>();
		ThreadInfo exceptThreadInfo=new ThreadInfo(exception, crashInfo, startTimeAbsolute);
		long threadId=exceptThreadInfo.threadId;
		threadsInfo.add(exceptThreadInfo);
		Map<Thread, StackTraceElement[]> threads=Thread.getAllStackTraces();
		for (Map.Entry<Thread, StackTraceElement[]> threadAndStackTraces : threads.entrySet()) {
			Thread thread=threadAndStackTraces.getKey();
			StackTraceElement[] stackTraces=threadAndStackTraces.getValue();
			// The current thread is skipped because element 0 already represents it with the
			// throwable's trace.
			if (thread.getId()!=threadId) {
				threadsInfo.add(new ThreadInfo(thread, stackTraces));
			}
		}
		return threadsInfo;
	}
	@Override
	public final String toString() {
        // The stack trace is left out of the text.
        return new StringBuilder("ThreadInfo { threadId='").append(threadId).append("' threadName='").append(threadName).append(
                "' threadPriority='").append(threadPriority).append("' state='").append(state).append("' }").toString();
    }
}
