package com.welvilio.sdk.proto;

import welvilio.g.bg;

/** Read view shared by MethodInfo and its builder (no field is read back by the agent). */
public interface PBSDKData$MethodInfoOrBuilder extends bg {
}
