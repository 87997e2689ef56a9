/*
 * Holds a trace id, a payload string and a timestamp, with package-level getters and setters. All
 * three constructors lead to the private one, which sets both strings empty and the timestamp to
 * zero.
 */
package welvilio.com.welvilio.agent.android.harvest;

final class HarvestRecord {

    private HarvestRecord(SessionCollector holder) {
        this.traceId = "";
        this.payload = "";
        this.timestamp = 0;
    }

    HarvestRecord(SessionCollector holder, byte unused) {
        this(holder);
    }

    HarvestRecord() {
        this(null);
    }

    String traceId;
    String payload;
    long timestamp;

    String getTraceId() { return traceId; }

    void setTraceId(String traceId) { this.traceId = traceId; }

    String getPayload() { return payload; }

    void setPayload(String payload) { this.payload = payload; }

    long getTimestamp() { return timestamp; }

    void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
