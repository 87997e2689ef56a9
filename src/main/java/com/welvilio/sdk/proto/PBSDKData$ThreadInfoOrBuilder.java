package com.welvilio.sdk.proto;

import welvilio.g.bg;

/** Read view shared by ThreadInfo and its builder; an unset field reads as 0 or "". */
public interface PBSDKData$ThreadInfoOrBuilder extends bg {
    long getStartTimeUs();

    long getEndTimeUs();

    int getType();

    String getName();
}
