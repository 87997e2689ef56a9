/*
 * Empty type whose instances serve as the method-record list elements in TraceInfoCollector.
 */
package welvilio.com.welvilio.agent.android.harvest;

final class MethodRecord {
}
