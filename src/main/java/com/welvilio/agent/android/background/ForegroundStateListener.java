package com.welvilio.agent.android.background;

/**
 * Implementations receive the new state each time the app's foreground state changes.
 * onAppStateChanged is the other name of onForegroundStateChanged: an implementation overrides
 * one of the two, and the other delegates to it.
 */
public abstract interface ForegroundStateListener
{
  public default void onForegroundStateChanged(ForegroundState state)
  {
    onAppStateChanged(state);
  }

  public default void onAppStateChanged(ForegroundState state)
  {
    onForegroundStateChanged(state);
  }
}
