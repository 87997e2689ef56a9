package com.welvilio.sdk.proto;

import welvilio.g.bg;

/** Read view shared by ActivityInfo and its builder; an unset field reads as 0 or "". */
public interface PBSDKData$ActivityInfoOrBuilder extends bg {
    long getStartTimeUs();

    long getEndTimeUs();

    int getActivityId();

    String getActivityName();
}
