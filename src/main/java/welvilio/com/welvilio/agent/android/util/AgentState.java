/*
 * Shared holders with no logic: per-instance state recorder and storage, and a static webview
 * crash builder and app context.
 */
package welvilio.com.welvilio.agent.android.util;

import android.content.Context;

import welvilio.state.StateRecorder;
import welvilio.state.StateStorage;

import com.welvilio.sdk.proto.PBSDKData;

public class AgentState {
	public StateRecorder stateRecorder;
	public StateStorage stateStorage;
	public static PBSDKData.WebviewCrash.Builder webviewCrashBuilder;
	public static Context appContext;
}
