package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.sdk.proto.PBSDKData$MethodInfo;
import com.welvilio.sdk.proto.PBSDKData$MethodInfo$Builder;
import com.welvilio.sdk.proto.PBSDKData$ThreadInfo;
import com.welvilio.sdk.proto.PBSDKData$ThreadInfo$Builder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;

/**
 * Records the instrumented thread-method events that ThreadEventHandler receives: an entry opens a
 * ThreadInfo in ThreadInfoRegistry and a MethodInfo here; the exit of that method on that thread
 * closes both (end time set, as ActivityHandler code 5 does). ActivityReporter takes the method
 * infos into the activity result.
 */
public final class ActivityCollector {
    private static final List<OpenMethod> openMethods = new ArrayList<OpenMethod>();
    private static final List<PBSDKData$MethodInfo$Builder> methodInfos = new ArrayList<PBSDKData$MethodInfo$Builder>();

    /** A method entered and not yet left, with the records its exit closes. */
    private static final class OpenMethod {
        final String method;
        final int threadId;
        final PBSDKData$ThreadInfo$Builder threadInfo;
        final PBSDKData$MethodInfo$Builder methodInfo;

        OpenMethod(String method, int threadId, PBSDKData$ThreadInfo$Builder threadInfo, PBSDKData$MethodInfo$Builder methodInfo) {
            this.method = method;
            this.threadId = threadId;
            this.threadInfo = threadInfo;
            this.methodInfo = methodInfo;
        }
    }

    private ActivityCollector() {
    }

    public static void recordMethod(long time, String method, String threadName, int threadId, int background) {
        record(time, method, method, threadName, threadId, background);
    }

    /** An entry that carries a URI: the method info is named "method uri". */
    public static void recordUriMethod(long time, String method, String threadName, int threadId, int background, String uri) {
        record(time, method, method + " " + uri, threadName, threadId, background);
    }

    /** The exit of method on the thread: closes the records its entry opened. */
    public static void recordThreadMethod(String method, int threadId, long time) {
        synchronized (openMethods) {
            for (Iterator<OpenMethod> it = openMethods.iterator(); it.hasNext();) {
                OpenMethod open = it.next();
                if (open.threadId == threadId && open.method.equals(method)) {
                    Lock lock = ThreadInfoRegistry.getLock();
                    lock.lock();
                    try {
                        open.threadInfo.setEndTimeUs(time);
                    } finally {
                        lock.unlock();
                    }
                    open.methodInfo.setEndTimeUs(time);
                    it.remove();
                    return;
                }
            }
        }
    }

    /** Drains the method infos that are closed; the open ones stay for a later activity result. */
    public static List<PBSDKData$MethodInfo$Builder> takeMethodInfos() {
        List<PBSDKData$MethodInfo$Builder> taken = new ArrayList<PBSDKData$MethodInfo$Builder>();
        synchronized (openMethods) {
            for (Iterator<PBSDKData$MethodInfo$Builder> it = methodInfos.iterator(); it.hasNext();) {
                PBSDKData$MethodInfo$Builder methodInfo = it.next();
                if (!isOpen(methodInfo)) {
                    taken.add(methodInfo);
                    it.remove();
                }
            }
        }
        return taken;
    }

    private static void record(long time, String method, String name, String threadName, int threadId, int background) {
        PBSDKData$ThreadInfo$Builder threadInfo = PBSDKData$ThreadInfo.newBuilder().setName(threadName)
                .setType(background).setStartTimeUs(time).setEndTimeUs(0L).setTid(threadId);
        PBSDKData$MethodInfo$Builder methodInfo = PBSDKData$MethodInfo.newBuilder().setName(name)
                .setStartTimeUs(time).setEndTimeUs(0L).setTid(threadId);
        ThreadInfoRegistry.addThreadInfo(threadInfo);
        synchronized (openMethods) {
            openMethods.add(new OpenMethod(method, threadId, threadInfo, methodInfo));
            methodInfos.add(methodInfo);
        }
    }

    private static boolean isOpen(PBSDKData$MethodInfo$Builder methodInfo) {
        for (OpenMethod open : openMethods) {
            if (open.methodInfo == methodInfo) {
                return true;
            }
        }
        return false;
    }
}
