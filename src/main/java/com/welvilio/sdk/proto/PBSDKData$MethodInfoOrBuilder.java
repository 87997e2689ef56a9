package com.welvilio.sdk.proto;

import com.google.protobuf.MessageOrBuilder;

/** Read view shared by MethodInfo and its builder (no field is read back by the agent). */
public interface PBSDKData$MethodInfoOrBuilder extends MessageOrBuilder {
}
