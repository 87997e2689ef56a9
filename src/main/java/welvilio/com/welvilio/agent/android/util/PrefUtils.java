/*
 * Stores and reads agent settings in the shared preferences from HarvestContext, and looks up the
 * device's DNS server. One static Editor serves every write, and each write commits before
 * returning. String arrays are kept as string sets, so duplicates collapse and order is not kept.
 * getDnsServer runs getprop commands through execGetprop on a one-thread executor and falls back
 * from the first DNS property to the second.
 */
package welvilio.com.welvilio.agent.android.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Agent 内部工具类
 */
public final class PrefUtils {
    private static Logger logger = LogManager.getLogger();
    private static String tag = "Utils";
    /**
     * Read when the class loads, and edit() is called on it at once, so HarvestContext must
     * already provide preferences when PrefUtils is first used.
     */
    private static final SharedPreferences prefs = HarvestContext.getPreferences();
    private static final Editor editor = prefs.edit();

    /**
     * With add true and a set already stored, the stored values and the new ones are joined;
     * otherwise the stored set is replaced. Example: stored {a, b} and new {b, c} give {a, b, c}
     * with add true and {b, c} with add false. A null array throws NullPointerException.
     */
    public static void mergeStringSet(String key, String[] set, boolean add) {
        if (add) {
            String[] preSet = getStringArray(key);
            if (preSet != null) {
                Set hashSet = new HashSet();
                for (String value : preSet) {
                    hashSet.add(value);
                }
                for (String value : set) {
                    hashSet.add(value);
                }
                editor.putStringSet(key, hashSet);
                editor.commit();
                return;
            }
        }
        Set newSet = new HashSet();
        for (String value : set) {
            newSet.add(value);
        }
        editor.putStringSet(key, newSet);
        editor.commit();
    }

    public static void saveStringSet(String key, String[] set) {
        mergeStringSet(key, set, false);
    }

    /**
     * Returns null when nothing is stored under key; element order is whatever the set's iterator
     * yields.
     */
    public static String[] getStringArray(String key) {
        Set stringSet = prefs.getStringSet(key, null);
        if (stringSet == null) {
            return null;
        }
        String[] values = new String[stringSet.size()];
        Iterator iterator = stringSet.iterator();
        for (int i = 0; i < stringSet.size(); i++) {
            String value = (String) iterator.next();
            // A null element leaves its slot null.
            if (value != null) {
                values[i] = value;
            }
        }
        return values;
    }

    public static void saveString(String tag, String value) {
        editor.putString(tag, value);
        editor.commit();
    }

    public static String getString(String tag) {
        // Gives the empty string, not null, when the key is absent.
        return prefs.getString(tag, "");
    }

    private static String execGetprop(final String cmd, final int timeoutMilliseconds) {
        String ip = "0.0.0.0";
        ExecutorService service = Executors.newFixedThreadPool(1);
        try {
            Future task = service.submit(new CommandTask(cmd));
            task.get(10000, TimeUnit.MILLISECONDS);
            ip = (String) task.get();
            service.shutdown();
            return ip;
        } catch (TimeoutException e) {
            logger.logException(tag, e);
            return ip;
        } catch (ExecutionException e) {
            logger.logException(tag, e);
            return ip;
        } catch (InterruptedException e) {
            logger.logException(tag, e);
            return ip;
        } finally {
            service.shutdownNow(); // also when the lookup timed out or failed
        }
    }

    public static String getDnsServer() {
        String ip;
        String cmd = "getprop net.dns1";
        ip = execGetprop(cmd, 10000);

        if (ip == null || ip.length() <= 0 || ip.contains("0.0.0.0")) {
            cmd = "getprop net.dns2";
            ip = execGetprop(cmd, 10000);
            if (ip != null && !ip.equals("") && !ip.contains("0.0.0.0")) {
                return ip;
            }
        } else {
            return ip;
        }
        return "0.0.0.0";
    }

}
