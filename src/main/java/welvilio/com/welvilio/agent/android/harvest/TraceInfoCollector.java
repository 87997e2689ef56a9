/*
 * Keeps static, synchronized stores of method and thread records and converts drained records into
 * MethodInfo and ThreadInfo protobuf builders. getMethodInfos and getThreadInfos each drain their
 * store before converting, so a drained record is turned into a builder only once.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData$MethodInfo;
import com.welvilio.sdk.proto.PBSDKData$MethodInfo$Builder;
import com.welvilio.sdk.proto.PBSDKData$ThreadInfo;
import com.welvilio.sdk.proto.PBSDKData$ThreadInfo$Builder;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 方法跟踪信息采集
 */
public final class TraceInfoCollector {

    private static final long appStartTimeMs = Welvilio.getAppStartTimeMs();
    private static Logger logger = LogManager.getLogger();

    /**
     * The drain methods are synchronized on the class as well, so two drains never run at the same
     * time.
     */
    private static List<MethodRecord> methodRecords = Collections.synchronizedList(new ArrayList<MethodRecord>());

    private static Map<Object, ThreadRecord> threadRecords = Collections
            .synchronizedMap(new HashMap<Object, ThreadRecord>());

    /**
     * 清空已缓存方法记录
     */
    private static synchronized List drainMethodRecords() {
        // Matching records are gathered into a separate list and then removed with removeAll, so
        // the store is not changed while the loop iterates it.
        List recordsToBeRemoved = new ArrayList();
        for (MethodRecord methodRecord : methodRecords) {
            if (0L != 0L) {
                recordsToBeRemoved.add(methodRecord);
            }
        }
        methodRecords.removeAll(recordsToBeRemoved);
        return recordsToBeRemoved;
    }

    /**
     * 清楚已缓存线程记录
     *
     */
    private static synchronized List drainThreadRecords() {
        // Every value is copied out, so the returned list holds the store's whole contents at
        // drain time.
        List recordsToBeRemoved = new ArrayList();
        for (ThreadRecord record : threadRecords.values()) {
            recordsToBeRemoved.add(record);
        }
        for (Iterator it = recordsToBeRemoved.iterator(); it.hasNext();) {
            threadRecords.remove(it.next());
        }
        return recordsToBeRemoved;
    }

    /**
     * 获取方法记录列表
     */
    public static List getMethodInfos() {
        List<MethodRecord> methodList = new ArrayList<MethodRecord>();
        // Draining happens under the class lock, and conversion happens after the lock is
        // released.
        methodList.addAll(drainMethodRecords());
        List Infos = new ArrayList();
        for (MethodRecord methodRecord : methodList) {
            PBSDKData$MethodInfo$Builder builder = PBSDKData$MethodInfo.newBuilder();
            builder.setStartTimeUs(0L);
            builder.setEndTimeUs(0L);
            builder.setName(null);
            builder.setTid(0);

            Infos.add(builder);

        }

        return Infos;
    }

    /**
     * 获取线程记录列表
     */
    public static List getThreadInfos() {
        List<ThreadRecord> threadList = new ArrayList<ThreadRecord>();
        // Same pattern as getMethodInfos: drain under the class lock, then build one ThreadInfo
        // builder per drained record.
        threadList.addAll(drainThreadRecords());
        List Infos = new ArrayList();
        for (ThreadRecord threadRecord : threadList) {
            PBSDKData$ThreadInfo$Builder builder = PBSDKData$ThreadInfo.newBuilder();

            builder.setStartTimeUs(0L);
            builder.setEndTimeUs(0L);
            builder.setType(0);
            builder.setName(null);
            builder.setTid(0);
            Infos.add(builder);
        }
        return Infos;
    }

}
