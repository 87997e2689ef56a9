package welvilio.com.welvilio.agent.android.harvest;

/**
 * Fields always start as empty strings and a zero timestamp, never null; the holder argument is
 * not read.
 */
final class HarvestRecord {

    private HarvestRecord(HarvestRecordHolder holder) {
        this.traceId = "";
        this.payload = "";
        this.timestamp = 0;
    }

    HarvestRecord(HarvestRecordHolder holder, byte unused) {
        this(holder);
    }

    String traceId;
    String payload;
    long timestamp;
}
