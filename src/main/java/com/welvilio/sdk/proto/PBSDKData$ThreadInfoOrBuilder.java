package com.welvilio.sdk.proto;

import com.google.protobuf.MessageOrBuilder;

/** Read view shared by ThreadInfo and its builder; an unset field reads as 0 or "". */
public interface PBSDKData$ThreadInfoOrBuilder extends MessageOrBuilder {
    long getStartTimeUs();

    long getEndTimeUs();

    int getType();

    String getName();
}
