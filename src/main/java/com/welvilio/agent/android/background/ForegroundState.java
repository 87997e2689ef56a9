/*
 * Whether the app is in the foreground; passed to ForegroundStateListener callbacks.
 */
package com.welvilio.agent.android.background;

public enum ForegroundState {
	IN_FOREGROUND ,
    NOT_IN_FOREGROUND
}
