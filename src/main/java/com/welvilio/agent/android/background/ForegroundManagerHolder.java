/*
 * Holds one shared AppForegroundStateManager, created when this class is first initialized.
 */
package com.welvilio.agent.android.background;

final class ForegroundManagerHolder
{
  public static final AppForegroundStateManager manager = new AppForegroundStateManager((byte)0);
}
