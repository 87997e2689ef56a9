/*
 * Read-only accessors for a webview timing record, following the protobuf OrBuilder pattern so
 * that code can read these fields from a built message or from its builder in the same way.
 */
package com.welvilio.sdk.proto;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface PBSDKData$WebviewResultOrBuilder extends MessageOrBuilder {
  /**
   * Each has method reports whether its optional field was set, so callers can tell an absent
   * value from one explicitly set to zero.
   */
  boolean hasStartTimeUs();
  
  /**
   * The start and end times are longs, while the phase timings below are ints.
   */
  long getStartTimeUs();
  
  boolean hasEndTimeUs();
  
  long getEndTimeUs();
  
  boolean hasRequestUrl();
  
  String getRequestUrl();
  
  boolean hasWebviewName();
  
  String getWebviewName();
  
  boolean hasFirstPaintTimeUs();
  
  int getFirstPaintTimeUs();
  
  boolean hasUnloadTimeUs();
  
  int getUnloadTimeUs();
  
  boolean hasRedirectTimeUs();
  
  int getRedirectTimeUs();
  
  boolean hasCacheTimeUs();
  
  int getCacheTimeUs();
  
  boolean hasDnsTimeUs();
  
  int getDnsTimeUs();
  
  boolean hasConnectTimeUs();
  
  int getConnectTimeUs();
  
  boolean hasRequestTimeUs();
  
  int getRequestTimeUs();
  
  boolean hasResponseTimeUs();
  
  int getResponseTimeUs();
  
  boolean hasDomLoadTimeUs();
  
  int getDomLoadTimeUs();
  
  boolean hasBrowserRenderTimeUs();
  
  int getBrowserRenderTimeUs();
  
  List getWebviewElementsList();
  
  /**
   * The index runs from zero to getWebviewElementsCount() minus one.
   */
  PBSDKData.WebviewElements getWebviewElements(int index);
  
  int getWebviewElementsCount();
  
  List getWebviewElementsOrBuilderList();
  
  PBSDKData.WebviewElementsOrBuilder getWebviewElementsOrBuilder(int index);
  
  boolean hasResponseDataSize();
  
  int getResponseDataSize();
  
  boolean hasDeviceStateInfo();
  
  PBSDKData.DeviceStateInfo getDeviceStateInfo();
  
  /**
   * The OrBuilder form lets the nested device state be read without building it.
   */
  PBSDKData.DeviceStateInfoOrBuilder getDeviceStateInfoOrBuilder();
}
