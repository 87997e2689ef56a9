/*
 * Builds the current stack of the thread named "main" from the stacks of all live threads, one "at
 * <frame>" line per element. The scan is bounded by the caller's startTime: past 4500 ms it stops
 * and returns what it has, which is empty, since only the matching thread adds text. No "main"
 * thread also yields an empty string, and a null map yields "collect Info failed".
 */
package welvilio.anr;

import android.text.TextUtils;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.util.Iterator;
import java.util.Map;

/**
 * 获取ANR时主线程的栈信息
 * 1、不采用Thread.getStackTrace()而是用Thread.getAllStackTraces()
 * 2、查找name为main的线程，收集其当前栈
 * 3、返回收集到的栈信息
 */
public final class MainThreadStack {
    private static final Logger logger = LogManager.getLogger();

    public static String getMainThreadStack(long startTime) {
        Map map = Thread.getAllStackTraces();
        StringBuffer sb = new StringBuffer();
        if (map == null) {
            return "collect Info failed";
        }
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
            if (System.currentTimeMillis() - startTime > 4500L) {
                logger.info("Thread break ");
                break;
            }
            Map.Entry entry = (Map.Entry) iterator.next();
            StackTraceElement[] stackTrace = null;
            stackTrace = (StackTraceElement[]) entry.getValue();
            if (stackTrace != null) {
                Thread thread = (Thread) entry.getKey();
                String name = thread.getName();
                if (!TextUtils.isEmpty(name) && name.equals("main")) {
                    for (StackTraceElement element : stackTrace) {
                        sb.append("at " + element + "\n");
                    }
                    return sb.toString();
                }
            }
        }
        return sb.toString();
    }
}
