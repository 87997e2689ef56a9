/*
 * Parses a thread-dump text file into a map from "<thread name> tid=<n>" to a short summary of
 * that thread. parseTraceFile finds each thread header with readMatchingLine, consumes that
 * thread's section with readThreeLines and readBlockLines, and keeps only its frame lines via
 * extractAtLines. formatThreadMap turns the map back into text. Reading time is measured from the
 * caller's startTime: 4500 ms while headers keep coming, 3000 ms while no thread has been found.
 */
package welvilio.anr;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TraceFileParser {

    private static final Logger logger = LogManager.getLogger();


    /**
     * Reads forward until a line fully matches one of the patterns, tried in array order. It
     * returns that same Pattern object with the line, so the caller can tell by identity which one
     * matched. Lines that match nothing are consumed. Null is returned at end of input or when
     * either argument is null.
     */
    private static Object[] readMatchingLine(BufferedReader reader,
                                             Pattern[] patterns)
            throws IOException {
        if (reader != null && patterns != null) {
            String line = "";
            while ((line = reader.readLine()) != null) {
                for (Pattern p : patterns) {
                    Matcher matcher = p.matcher(line);
                    if (matcher.matches()) {
                        return new Object[]{p, line};
                    }
                }
            }
        }
        return null;
    }

    public static Map parseTraceFile(String traceFilePath,
                                     long startTime) {
        BufferedReader r = null;
        HashMap threads = new HashMap();
        Object[] result = null;
        Pattern endPattern = Pattern.compile("-{5}\\send\\s\\d+\\s-{5}");
        Pattern cmdPattern = Pattern.compile("Cmd\\sline:\\s(\\S+)");
        Pattern threadPattern = Pattern.compile("\".+\"\\s(daemon\\s){0,1}prio=\\d+\\stid=\\d+\\s.*");

        if (traceFilePath == null) {
            return null;
        }

        try {
            r = new BufferedReader(new FileReader(traceFilePath));
            while (true) {
                result = readMatchingLine(r, new Pattern[]{threadPattern, endPattern});

                if (result != null && result[0] == threadPattern) {
                    if (System.currentTimeMillis() - startTime > 4500L) {
                        logger
                                .info("Trace break overtime 4500");
                        break;
                    }
                    String lineInfo = result[1].toString();

                    String threadName = null;
                    Pattern threadNamePattern = Pattern.compile("\".+\"");
                    Matcher matcher = threadNamePattern.matcher(lineInfo);
                    // The quoted-name regex is greedy, so it spans from the first to the last
                    // double quote on the line; substring then strips the outer quotes.
                    if (matcher.find()) {
                        String group = matcher.group();
                        threadName = group.substring(1, group.length() - 1);
                    }
                    String threadId = null;
                    Pattern threadTidPattern = Pattern.compile("tid=\\d+");
                    Matcher tidMatcher = threadTidPattern.matcher(lineInfo);
                    if (tidMatcher.find()) {
                        threadId = tidMatcher.group();
                    }

                    String threeLines = readThreeLines(r);
                    String threadInfo = readBlockLines(r);
                    String atLines = extractAtLines(threadInfo);
                    // A thread named main with tid=1 gets the key "main tid=1". A later header
                    // with the same key replaces the earlier entry.
                    threads.put(threadName + " " + threadId, threeLines + atLines);
                    continue;
                }

                // 文件读完或遇到结束标记：已有结果则结束，否则在超时前继续读取
                if (threads.size() != 0) {
                    break;
                }
                // After end of file, readLine keeps returning null, so the loop returns here with
                // an empty map until 3000 ms have passed since startTime.
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed > 3000L) {
                    logger.info("Trace break overtime 3000");
                    break;
                }
            }

        } catch (IOException e) {
            // Covers a file that cannot be opened as well as a read failure: the exception text is
            // stored under "ERROR" next to any threads already parsed.
            threads.put("ERROR", e.toString());
        } finally {
            // The reader is closed on every path.
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    // the map is already complete
                }
            }
        }
        return threads;
    }

    /**
     * Returns null if input ends before three lines are read; otherwise each line ends with a
     * newline.
     */
    private static String readThreeLines(BufferedReader r)
            throws IOException {
        StringBuffer sb = new StringBuffer();
        String line;
        for (int i = 0; i < 3; ++i) {
            if ((line = r.readLine()) == null) {
                return null;
            }
            sb.append(line + "\n");
        }
        return sb.toString();
    }

    /**
     * Stops at the first blank or whitespace-only line, which is consumed, or at end of input;
     * never returns null.
     */
    private static String readBlockLines(BufferedReader r)
            throws IOException {
        StringBuffer sb = new StringBuffer();
        String line = "";
        while ((line = r.readLine()) != null
                && line.trim().length() > 0) {
            sb.append(line + "\n");
        }
        return sb.toString();
    }

    /**
     * Keeps each line whose trimmed text starts with "at" and drops those two letters. For
     * example, "  at a.B.m(B.java:3)" becomes " a.B.m(B.java:3)", keeping the space. On
     * IOException the input is returned unchanged.
     */
    private static String extractAtLines(String exception) {
        try {
            BufferedReader r = new BufferedReader(
                    new InputStreamReader(
                            new ByteArrayInputStream(exception.getBytes(Charset.forName("utf8"))),
                            Charset.forName("utf8")));
            String line = "";
            StringBuffer sb = new StringBuffer();
            while ((line = r.readLine()) != null) {
                if (line.trim().startsWith("at")) {
                    line = line.trim().substring(2);
                    sb.append(line + "\n");
                }
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exception;
    }

    /**
     * Each entry becomes its key line, then its value, then a newline. Maps from parseTraceFile
     * are HashMaps, so threads come out in iteration order, not file order.
     */
    public static String formatThreadMap(Map map) {
        Iterator iterator = map.entrySet().iterator();
        StringBuffer sb = new StringBuffer();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            sb.append(key + "\n" + value + "\n");
        }
        return sb.toString();
    }
}
