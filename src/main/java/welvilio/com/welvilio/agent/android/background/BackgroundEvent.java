/*
 * EventObject carrying only its source, with no extra fields.
 */
package welvilio.com.welvilio.agent.android.background;

import java.util.EventObject;

public final class BackgroundEvent extends EventObject {
    public BackgroundEvent(final Object source) {
        super(source);
    }
}
