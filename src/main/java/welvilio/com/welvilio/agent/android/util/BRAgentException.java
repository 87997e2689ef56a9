package welvilio.com.welvilio.agent.android.util;

/**
 * Failure of a server exchange that is not an I/O error, such as an empty response. Checked, and
 * kept apart from IOException so callers can catch the two separately.
 */
public class BRAgentException extends Exception {
    public BRAgentException(String message) {
        super(message);
    }
}
