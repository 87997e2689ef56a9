/*
 * On the given looper, message code 1 logs the manager's current foreground state and forwards it
 * to sendForegroundStateChangedMessage; other codes go to the base Handler.
 */
package com.welvilio.agent.android.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ForegroundHandler extends Handler {

    private AppForegroundStateManager manager;

    private ForegroundHandler(AppForegroundStateManager manager,  Looper looper) {
        super(looper);
        this.manager = manager;
    }

    /**
     * The byte argument is ignored; this package-visible constructor only delegates to the private
     * one.
     */
    ForegroundHandler(AppForegroundStateManager manager, Looper looper, byte unused) {
        this(manager, looper);
    }

    @Override
    public final void handleMessage(Message message) {

        switch (message.what) {

            case 1:
                // The state is read from the manager when the message is handled, not from the
                // message.
                AppForegroundStateManager.logger.warn(AppForegroundStateManager.logTag + " App just changed foreground state to: " + manager.foregroundState);

                // pass the new foreground state to the manager
                manager.sendForegroundStateChangedMessage(manager.foregroundState);

                break;

            default:
                super.handleMessage(message);
                break;

        }
    }
}
