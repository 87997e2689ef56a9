package welvilio.com.welvilio.agent.android.harvest;

/**
 * ThreadRecord has no fields; it serves only as an entry type for the thread-record map.
 */
final class ThreadRecord {

}
