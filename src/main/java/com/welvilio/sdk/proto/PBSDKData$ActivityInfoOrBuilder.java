package com.welvilio.sdk.proto;

import com.google.protobuf.MessageOrBuilder;

/** Read view shared by ActivityInfo and its builder; an unset field reads as 0 or "". */
public interface PBSDKData$ActivityInfoOrBuilder extends MessageOrBuilder {
    long getStartTimeUs();

    long getEndTimeUs();

    int getActivityId();

    String getActivityName();
}
