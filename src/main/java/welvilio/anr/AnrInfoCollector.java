/*
 * Captures details of an application-not-responding event for the current process and keeps them
 * in static volatile fields that other threads read through the getters. run polls ActivityManager
 * for a not-responding entry of this process and copies its short and long messages. It always
 * sets ready afterwards, even after a timeout or an exception, so a reader can wait for ready and
 * then read. findPackageLine and parseAnrPart are called separately to fill packageLine and part
 * from text the caller passes in. Each getter returns "collect Info failed" while its field is
 * still null.
 */
package welvilio.anr;

import android.app.ActivityManager;
import android.content.Context;

import welvilio.com.welvilio.agent.android.util.AgentState;

import com.welvilio.agent.android.Welvilio;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

public final class AnrInfoCollector implements Runnable {

    /**
     * Set only at the end of run; true means run has finished, not that any message was found.
     */
    public static volatile boolean ready = false;

    private static volatile String shortMsg;

    private static volatile String longMsg;

    private static volatile  String part;

    private static volatile String packageLine;

    @Override
    public void run() {
        // AgentState.appContext is assigned in the WelvilioAgent constructor; before that it is
        // null and run only sets ready.
        Context context = AgentState.appContext;
        if (context != null) {
            try {
                ActivityManager.ProcessErrorStateInfo stateInfo = waitForAnrInfo(context, 4 * 10000L);
                if (stateInfo != null && stateInfo.pid == android.os.Process.myPid() ) {
                    shortMsg = stateInfo.shortMsg;
                    longMsg = stateInfo.longMsg;
                }
            } catch (Exception e) {

            }
        }
        ready = true;
    }

    public static String getShortMsg() {
        return shortMsg == null ? "collect Info failed" : shortMsg;
    }

    public static String getLongMsg() {
        return longMsg == null ? "collect Info failed" : longMsg;
    }

    public static String getPart() {
        return part  == null ? "collect Info failed" : part;
    }

    public static String getPackageLine() {
        return packageLine  == null ? "collect Info failed" : packageLine;
    }

    /**
     * Polls every 500 ms until a not-responding entry with this pid appears. count is compared
     * before it is incremented, so with 40000 ms the limit is 80, and polls run for count 0
     * through 80: 81 polls and sleeps, about 40.5 s, then null. An interrupted sleep also returns
     * null.
     */
    private static ActivityManager.ProcessErrorStateInfo waitForAnrInfo(Context context, long timeout) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int count = 0;
        while (true) {
            List processes = activityManager.getProcessesInErrorState();
            if (processes != null) {
                Iterator iterator = processes.iterator();
                while (iterator.hasNext()) {
                    ActivityManager.ProcessErrorStateInfo processErrorStateInfo = (ActivityManager.ProcessErrorStateInfo) iterator.next();
                    // Condition 2 is the not-responding state in
                    // ActivityManager.ProcessErrorStateInfo; the first such entry of this process
                    // is returned.
                    if (processErrorStateInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING && processErrorStateInfo.pid == android.os.Process.myPid()) {
                        return processErrorStateInfo;
                    }
                }
            }
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                return null;
            }
            if (count++ >= timeout / 500) {
                return null;
            }
        }
    }

    /**
     * Keeps the first line whose text after its first three characters starts with the app's
     * package name. If no line matches, packageLine keeps its previous value, and null input
     * changes nothing.
     */
    public static void findPackageLine(String exception) {
        if (exception == null) {
            return;
        }
        BufferedReader r = new BufferedReader(
                new InputStreamReader(
                        new ByteArrayInputStream(exception.getBytes(Charset.forName("utf8"))),
                        Charset.forName("utf8")));
        String line = null;
        try {
            String packageName = Welvilio.getContext().getPackageName();
            while ((line = r.readLine()) != null) {
                // Skips the first three characters, which fits an "at " prefix. A line shorter
                // than three characters cannot match.
                if (line.length() >= 3 && line.substring(3).startsWith(packageName)) {
                    packageLine = line;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                r.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the text after the last "(" and keeps what precedes its first ".". For example, "abc
     * (def.ghi)" gives last part "def.ghi)" and part "def". Text with no "(" is used whole, and
     * null sets "mAnrPart".
     */
    public static void parseAnrPart(String longmsg){
        if(longmsg != null){
            String[] parts = longmsg.split("\\(");
            String lastPart = parts[parts.length -1];
            String[] split = lastPart.split("\\.");
            part = split[0];
        }else{
            part = "mAnrPart";
        }
    }
}
