/*
 * Buffers traced sessions and turns them into Session protobuf builders on demand. addSession
 * appends a HarvestRecord holding a trace id, payload and timestamp to a synchronized list.
 * collectSessions converts every buffered record, attaches a device-state snapshot from
 * DeviceStateCollector to each, and empties the buffer, so each session is reported once.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.os.SystemClock;

import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 属性采集
 */
public final class SessionCollector {

    private Logger logger;
    private List sessions;
    private final long appStartTimeMs;
    private static SessionCollector instance;

    /**
     * The agent's one store of Session records, custom events included.
     */
    public static synchronized SessionCollector getInstance() {
        // The method is synchronized on the class, so concurrent first calls create a single
        // instance.
        if (instance == null) {
            instance = new SessionCollector();
        }
        return instance;
    }

    public SessionCollector() {
        // The start time is captured once here and is the zero point for every timestamp this
        // instance records.
        logger = LogManager.getLogger();
        sessions = Collections.synchronizedList(new ArrayList());
        appStartTimeMs = Welvilio.getAppStartTimeMs();
    }

    /**
     * 属性添加
     */
    public final void addSession(String traceId, String payload) {

        // A record with a null or empty trace id is dropped without logging.
        if (traceId != null && traceId.length() > 0) {

            HarvestRecord record = new HarvestRecord();
            record.setTraceId(traceId);
            record.setPayload(payload);
            // Elapsed milliseconds times 1000 gives microseconds for the callTimeUs field, e.g.
            // 2500 ms becomes 2500000.
            record.setTimestamp((SystemClock.uptimeMillis() - appStartTimeMs) * 1000);
            sessions.add(record);

        } else {
            return;
        }
    }

    /**
     * 属性采集
     */
    public final ArrayList collectSessions() {
        ArrayList pbSessions = new ArrayList();
        PBSDKData.Session.Builder pbSession = null;
        // The list's own lock is held from the first record to the clear, so addSession waits and
        // no session is dropped unreported.
        synchronized (sessions) {
            for (Iterator it = sessions.iterator(); it.hasNext(); pbSession = null) {
                HarvestRecord record = (HarvestRecord) it.next();
                pbSession = PBSDKData.Session.newBuilder();
                pbSession.setSessionId(record.getTraceId());
                pbSession.setSessionName(record.getPayload());
                pbSession.setCallTimeUs(record.getTimestamp());
                // The device-state snapshot is built at collection time, not when the session was
                // added.
                pbSession.setDeviceStateInfo(DeviceStateCollector.getInstance().buildProto());

                pbSessions.add(pbSession);
                if (Welvilio.commonInfoEnabled) {
                    logger.info(
                            new StringBuilder("Session { id='").append(pbSession.getSessionId()).append("' name='").append(
                                    pbSession.getSessionName()).append("' time='").append(pbSession.getCallTimeUs()).append(
                                    "' }").toString());
                }
            }
            sessions.clear();
        }

        return pbSessions;
    }
}
