/*
 * Lets callers inspect a built ActivityResult or a builder in progress through one type. It offers
 * a has/get pair for the single activity, and list, count and indexed getters for the thread,
 * method, memory and CPU fields.
 */
package com.welvilio.sdk.proto;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/** Read view shared by ActivityResult and its builder. */
public interface PBSDKData$ActivityResultOrBuilder extends MessageOrBuilder {
    boolean hasActivity();
    PBSDKData$ActivityInfo getActivity();
    PBSDKData$ActivityInfoOrBuilder getActivityOrBuilder();
    List<PBSDKData$ThreadInfo> getThreadsList();
    int getThreadsCount();
    PBSDKData$ThreadInfo getThreads(int index);
    /**
     * In ActivityResult this returns the same object as getThreads(index).
     */
    PBSDKData$ThreadInfoOrBuilder getThreadsOrBuilder(int index);
    List<? extends PBSDKData$ThreadInfoOrBuilder> getThreadsOrBuilderList();
    List<PBSDKData$MethodInfo> getMethodInfosList();
    int getMethodInfosCount();
    PBSDKData$MethodInfo getMethodInfos(int index);
    PBSDKData$MethodInfoOrBuilder getMethodInfosOrBuilder(int index);
    List<? extends PBSDKData$MethodInfoOrBuilder> getMethodInfosOrBuilderList();
    /**
     * Each entry is one unpacked int64 value from field 4.
     */
    List<Long> getMemoryStreamList();
    int getMemoryStreamCount();
    long getMemoryStream(int index);
    List<Long> getCpuStreamList();
    int getCpuStreamCount();
    long getCpuStream(int index);
}
