/*
 * Callback given the app's new ForegroundState when a change is reported.
 */
package com.welvilio.agent.android.background;

public abstract interface ForegroundStateListener
{
  public abstract void onForegroundStateChanged(ForegroundState state);
}
