/*
 * Defines the SDK's record types on PBStore: each message class has a Builder whose setters call
 * put(field, value), or add for one field, with a fixed field number, and whose build() makes an
 * empty message and fills it through from(this). A per-class string K is passed to both message
 * and builder. After a leading space, K has one letter per field number, and each letter lines up
 * with the type its setter takes. Enum fields reach put as their numbers. The outer class also
 * holds protobuf descriptor slots; its static block sets fileDescriptor, which getDescriptor
 * returns.
 */
package com.welvilio.sdk.proto;

import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.MessageOrBuilder;

/**
 * Holds only static members and nested types; the private constructor below keeps it from being
 * instantiated.
 */
public final class PBSDKData {

  // Read by PBSDKData$ActivityResult and its builder; unset, the descriptor data being blank.
  static Descriptor activityResultDescriptor;
  static FieldAccessorTable activityResultFieldAccessorTable;

  static Descriptor msgDescriptor0;
  static FieldAccessorTable msgAccessorTable0;
  static Descriptor  msgDescriptor1;
  static FieldAccessorTable msgAccessorTable1;
  static Descriptor  msgDescriptor2;  static FieldAccessorTable msgAccessorTable2;
  static Descriptor  msgDescriptor3;  static FieldAccessorTable msgAccessorTable3;
  static Descriptor  msgDescriptor4;  static FieldAccessorTable msgAccessorTable4;
  static Descriptor  msgDescriptor5;  static FieldAccessorTable msgAccessorTable5;
  static Descriptor  msgDescriptor6;  static FieldAccessorTable msgAccessorTable6;
  static Descriptor  msgDescriptor7;  static FieldAccessorTable msgAccessorTable7;
  static Descriptor  msgDescriptor8;  static FieldAccessorTable msgAccessorTable8;
  static Descriptor  msgDescriptor9;  static FieldAccessorTable msgAccessorTable9;
  static Descriptor  msgDescriptor10;  static FieldAccessorTable msgAccessorTable10;
  static Descriptor  msgDescriptor11;
  static FieldAccessorTable msgAccessorTable11;
  static Descriptor  msgDescriptor12;  static FieldAccessorTable msgAccessorTable12;
  static Descriptor  msgDescriptor13;  static FieldAccessorTable msgAccessorTable13;
  static Descriptor  msgDescriptor14;  static FieldAccessorTable msgAccessorTable14;
  static Descriptor  msgDescriptor15;  static FieldAccessorTable msgAccessorTable15;
  static Descriptor  msgDescriptor16;  static FieldAccessorTable msgAccessorTable16;
  static Descriptor  msgDescriptor17;  static FieldAccessorTable msgAccessorTable17;
  static Descriptor  msgDescriptor18;  static FieldAccessorTable msgAccessorTable18;
  static Descriptor  msgDescriptor19;
  static FieldAccessorTable msgAccessorTable19;
  static FileDescriptor fileDescriptor;

  private PBSDKData() {
  }

  /**
   * The body is empty, so nothing is registered and the registry passed in is left untouched.
   */
  public static void registerAllExtensions(ExtensionRegistry registry) {
  }

  /**
   * Calling this initializes the class if it is not yet initialized, so the static block below has
   * run before the field is read.
   */
  public static FileDescriptor getDescriptor() {
    return fileDescriptor;
  }

  // Builds the file descriptor from the serialized descriptor data.
  static {
    String[] descriptorData = new String[]{ "", "", "", "", "", "", "", "", "", "", "" };
    // No dependency descriptors are passed, so the built file resolves only against its own data;
    // the callback receives the built root and keeps it in the static field.
    FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new FileDescriptor[0], root -> {
      fileDescriptor = root;
      // The callback's return value is the extension registry to fill; null means no extensions
      // are registered for this file.
      return null;
    });
  }

    // Nested messages and enums. Each message keeps its fields in a PBStore by field number and
    // never reads the descriptor statics above, so using one does not initialize PBSDKData.

    public enum AccessMode {
        /**
         * Setters store getNumber(), not the ordinal; here the numbers are 0, 1 and 2, in
         * declaration order.
         */
        Wifi(0), Wap(1), Net(2);

        private final int number;

        AccessMode(int number) { this.number = number; }

        public int getNumber() { return number; }
    }

    public enum OrientationType {
        /**
         * Stored through setOrientation as its number, so Landscape becomes 1.
         */
        Portrait(0), Landscape(1);

        private final int number;

        OrientationType(int number) { this.number = number; }

        public int getNumber() { return number; }
    }

    public static final class DeviceInfo extends PBStore.Msg<DeviceInfo> {
        /**
         * Index 0 is a padding space and index n describes field n: 's' for fields 1 to 9, 'b' at
         * 10 matching setIsRoot's boolean, then 's' at 11 and 12.
         */
        static final String K = " sssssssssbss";

        /**
         * The Builder constructor reference gives the base class a way to make a matching Builder;
         * callers outside the package go through newBuilder.
         */
        DeviceInfo() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            /**
             * Creates an empty DeviceInfo and copies this builder's fields into it via from; every
             * message class below builds the same way.
             */
            @Override public DeviceInfo build() { return new DeviceInfo().from(this); }

            public Builder setOsVersion(String x) { return put(1, x); }
            public Builder setAppVersion(String x) { return put(2, x); }
            public Builder setPartnerId(String x) { return put(3, x); }
            public Builder setBandName(String x) { return put(4, x); }
            public Builder setImeiMeid(String x) { return put(5, x); }
            public Builder setModel(String x) { return put(6, x); }
            public Builder setCpuModel(String x) { return put(7, x); }
            public Builder setCpuInstructionSet(String x) { return put(8, x); }
            public Builder setCpuHardware(String x) { return put(9, x); }
            /**
             * Field 10 is the only non-string slot, which is why K has 'b' there.
             */
            public Builder setIsRoot(boolean x) { return put(10, x); }
            public Builder setDisplaySize(String x) { return put(11, x); }
            public Builder setLanguage(String x) { return put(12, x); }
        }
    }

    /** Read view shared by DeviceStateInfo and its Builder, so setters take either. */
    public interface DeviceStateInfoOrBuilder extends MessageOrBuilder {
    }

    public static final class DeviceStateInfo extends PBStore.Msg<DeviceStateInfo>
            implements DeviceStateInfoOrBuilder {
        /**
         * Reading K: 'f' floats at 1, 2, 12, 13, 15; 'd' doubles at 4 and 5 for the coordinates;
         * 'i' at 3 and 8 holds the two enums as numbers; 'b' at 9 and 11; 's' at 10.
         */
        static final String K = " ffiddiiibsbffif";

        DeviceStateInfo() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends PBStore.Bld<Builder> implements DeviceStateInfoOrBuilder {
            Builder() { super(K); }

            @Override public DeviceStateInfo build() { return new DeviceStateInfo().from(this); }

            public Builder setAppCpu(float x) { return put(1, x); }
            public Builder setAppMemory(float x) { return put(2, x); }
            /**
             * A null mode is passed on as null rather than calling getNumber on it; otherwise the
             * enum's number is stored, for example Net becomes 2.
             */
            public Builder setAccessMode(AccessMode x) { return put(3, x == null ? null : x.getNumber()); }
            public Builder setGpsLatitude(double x) { return put(4, x); }
            public Builder setGpsLongitude(double x) { return put(5, x); }
            public Builder setNetType(int x) { return put(6, x); }
            public Builder setSignal(int x) { return put(7, x); }
            /**
             * Same handling as setAccessMode: Portrait is stored as 0, Landscape as 1, and null
             * stays null.
             */
            public Builder setOrientation(OrientationType x) { return put(8, x == null ? null : x.getNumber()); }
            public Builder setIsGpsOpen(boolean x) { return put(9, x); }
            public Builder setMemberId(String x) { return put(10, x); }
            public Builder setIsOrientationLock(boolean x) { return put(11, x); }
            public Builder setSystemAvailableStorage(float x) { return put(12, x); }
            public Builder setSystemAvailableMemory(float x) { return put(13, x); }
            public Builder setSystemAvailableBattery(int x) { return put(14, x); }
            public Builder setSystemCpu(float x) { return put(15, x); }
        }
    }

    public static final class Session extends PBStore.Msg<Session> {
        /**
         * 's' at 1 and 2, 'l' at 3 for the microsecond call time, and 'm' at 4 for the nested
         * device state.
         */
        static final String K = " sslm";

        Session() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            @Override public Session build() { return new Session().from(this); }

            public Builder setSessionId(String x) { return put(1, x); }
            /**
             * Getters read back by the same field numbers the setters write, using the accessor
             * that matches the K letter: s for strings, l for longs.
             */
            public String getSessionId() { return s(1); }
            public Builder setSessionName(String x) { return put(2, x); }
            public String getSessionName() { return s(2); }
            public Builder setCallTimeUs(long x) { return put(3, x); }
            public long getCallTimeUs() { return l(3); }
            /**
             * Accepts either a built DeviceStateInfo or its Builder through the shared interface;
             * no getter for field 4 is shown here.
             */
            public Builder setDeviceStateInfo(DeviceStateInfoOrBuilder x) { return put(4, x); }
        }
    }

    public static final class ActionActivityResult extends PBStore.Msg<ActionActivityResult> {
        /**
         * One field: 'b' at index 1 for the quit flag.
         */
        static final String K = " b";

        ActionActivityResult() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        /**
         * Starts a fresh Builder and passes m to its from before returning it, so later setters
         * act on that builder.
         */
        public static Builder newBuilder(ActionActivityResult m) { return new Builder().from(m); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            @Override public ActionActivityResult build() { return new ActionActivityResult().from(this); }

            public Builder setIsQuit(boolean x) { return put(1, x); }
        }
    }

    public static final class NetResult extends PBStore.Msg<NetResult> {
        /**
         * Nineteen fields: 'l' at 3, 6 and 7 for the target IP and both timestamps, 's' at 1, 12,
         * 13 and 19, 'm' at 15 for the device state, and 'i' at every other index.
         */
        static final String K = " siliilliiiissimiiis";

        NetResult() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public static Builder newBuilder(NetResult m) { return new Builder().from(m); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            @Override public NetResult build() { return new NetResult().from(this); }

            public Builder setActivityName(String x) { return put(1, x); }
            public String getActivityName() { return s(1); }
            public Builder setActivityId(int x) { return put(2, x); }
            public int getActivityId() { return i(2); }
            /**
             * The IP is held as a long, matching the 'l' at index 3.
             */
            public Builder setTargetIp(long x) { return put(3, x); }
            public long getTargetIp() { return l(3); }
            public Builder setLocalport(int x) { return put(4, x); }
            public int getLocalport() { return i(4); }
            public Builder setSocketId(int x) { return put(5, x); }
            public int getSocketId() { return i(5); }
            public Builder setStartTimeUs(long x) { return put(6, x); }
            public long getStartTimeUs() { return l(6); }
            public Builder setEndTimeUs(long x) { return put(7, x); }
            public long getEndTimeUs() { return l(7); }
            public Builder setResponseDataSize(int x) { return put(8, x); }
            public int getResponseDataSize() { return i(8); }
            /**
             * Named in microseconds but kept as an int, like every field whose K letter is 'i'.
             */
            public Builder setDownloadTimeUs(int x) { return put(9, x); }
            public int getDownloadTimeUs() { return i(9); }
            public Builder setSsltimeUs(int x) { return put(10, x); }
            public int getSsltimeUs() { return i(10); }
            public Builder setRequestDataSize(int x) { return put(11, x); }
            public int getRequestDataSize() { return i(11); }
            public Builder setRequestHeader(String x) { return put(12, x); }
            public String getRequestHeader() { return s(12); }
            public Builder setRequestUrl(String x) { return put(13, x); }
            public String getRequestUrl() { return s(13); }
            public Builder setRequestTimeUs(int x) { return put(14, x); }
            public int getRequestTimeUs() { return i(14); }
            public Builder setDevState(DeviceStateInfoOrBuilder x) { return put(15, x); }
            /**
             * Each call builds a new empty DeviceStateInfo and passes it to m together with field
             * 15.
             */
            public DeviceStateInfo getDevState() { return m(15, new DeviceStateInfo()); }
            public Builder setTid(int x) { return put(16, x); }
            public int getTid() { return i(16); }
            public Builder setErrorId(int x) { return put(17, x); }
            public int getErrorId() { return i(17); }
            public Builder setResponseTimeUs(int x) { return put(18, x); }
            public int getResponseTimeUs() { return i(18); }
            public Builder setResponseHeader(String x) { return put(19, x); }
            public String getResponseHeader() { return s(19); }
        }
    }

    /** The ANR record: the fields that FileWatcher sets. */
    public static final class ANRLog extends PBStore.Msg<ANRLog> {
        /**
         * Six string fields, one per setter below.
         */
        static final String K = " ssssss";

        ANRLog() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            @Override public ANRLog build() { return new ANRLog().from(this); }

            public Builder setShortMsg(String x) { return put(1, x); }
            public Builder setLongMsg(String x) { return put(2, x); }
            public Builder setAnrPart(String x) { return put(3, x); }
            public Builder setPackageLine(String x) { return put(4, x); }
            public Builder setMainThreadStack(String x) { return put(5, x); }
            public Builder setThreadStacks(String x) { return put(6, x); }
        }
    }

    public static final class CrashLog extends PBStore.Msg<CrashLog> {
        /**
         * 'l' at 1, 's' at 2 to 6 and 8, and 'm' at 7 and 9 for the nested device state and ANR
         * record.
         */
        static final String K = " lsssssmsm";

        CrashLog() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            @Override public CrashLog build() { return new CrashLog().from(this); }

            public Builder setStartTimeUs(long x) { return put(1, x); }
            public long getStartTimeUs() { return l(1); }
            public Builder setCausedBy(String x) { return put(2, x); }
            public String getCausedBy() { return s(2); }
            public Builder setExceptionName(String x) { return put(3, x); }
            public String getExceptionName() { return s(3); }
            public Builder setErrordump(String x) { return put(4, x); }
            public String getErrordump() { return s(4); }
            public Builder setActivityStream(String x) { return put(5, x); }
            public String getActivityStream() { return s(5); }
            /**
             * Fields 6 to 9 have setters only; no getter reads them back on this builder.
             */
            public Builder setCrashGuid(String x) { return put(6, x); }
            public Builder setDevState(DeviceStateInfoOrBuilder x) { return put(7, x); }
            public Builder setAppName(String x) { return put(8, x); }
            /**
             * Takes an ANRLog builder, not a built ANRLog, and stores it in the 'm' slot at 9.
             */
            public Builder setAnrInfos(ANRLog.Builder x) { return put(9, x); }
        }
    }

    /** Read view shared by WebviewElements and its Builder. */
    public interface WebviewElementsOrBuilder extends MessageOrBuilder {
        /**
         * Implemented by both the message and its Builder over the same slot, field 1.
         */
        long getStartTimeUs();

        long getEndTimeUs();
    }

    public static final class WebviewElements extends PBStore.Msg<WebviewElements>
            implements WebviewElementsOrBuilder {
        /**
         * Two longs: start at field 1, end at field 2.
         */
        static final String K = " ll";

        WebviewElements() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        /**
         * Reads the same slots the builder writes, so a built element answers the interface like
         * its builder.
         */
        @Override public long getStartTimeUs() { return l(1); }
        @Override public long getEndTimeUs() { return l(2); }

        public static final class Builder extends PBStore.Bld<Builder> implements WebviewElementsOrBuilder {
            Builder() { super(K); }

            @Override public WebviewElements build() { return new WebviewElements().from(this); }

            public Builder setStartTimeUs(long x) { return put(1, x); }
            @Override public long getStartTimeUs() { return l(1); }
            public Builder setEndTimeUs(long x) { return put(2, x); }
            @Override public long getEndTimeUs() { return l(2); }
        }
    }

    public static final class WebviewResult extends PBStore.Msg<WebviewResult> {
        /**
         * The capital 'M' at 15 is the one field filled by add instead of put; fields 5 to 14 are
         * ten 'i' timings, 16 is 'i', and 17 is an 'm' holding one DeviceStateInfo.
         */
        static final String K = " llssiiiiiiiiiiMim";

        WebviewResult() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            @Override public WebviewResult build() { return new WebviewResult().from(this); }

            public Builder setStartTimeUs(long x) { return put(1, x); }
            public Builder setEndTimeUs(long x) { return put(2, x); }
            public Builder setRequestUrl(String x) { return put(3, x); }
            public Builder setWebviewName(String x) { return put(4, x); }
            public Builder setFirstPaintTimeUs(int x) { return put(5, x); }
            public Builder setUnloadTimeUs(int x) { return put(6, x); }
            public Builder setRedirectTimeUs(int x) { return put(7, x); }
            public Builder setCacheTimeUs(int x) { return put(8, x); }
            public Builder setDnsTimeUs(int x) { return put(9, x); }
            public Builder setConnectTimeUs(int x) { return put(10, x); }
            public Builder setRequestTimeUs(int x) { return put(11, x); }
            public Builder setResponseTimeUs(int x) { return put(12, x); }
            public Builder setDomLoadTimeUs(int x) { return put(13, x); }
            public Builder setBrowserRenderTimeUs(int x) { return put(14, x); }
            /**
             * Uses add, not put, matching the 'M' at index 15 of K; it takes element builders
             * rather than built elements.
             */
            public Builder addWebviewElements(WebviewElements.Builder x) { return add(15, x); }
            public Builder setResponseDataSize(int x) { return put(16, x); }
            /**
             * Field 17 is the last index in K, so this is the highest field number the message
             * uses.
             */
            public Builder setDeviceStateInfo(DeviceStateInfoOrBuilder x) { return put(17, x); }
        }
    }

    public static final class WebviewCrash extends PBStore.Msg<WebviewCrash> {
        /**
         * K is only the padding space, so the message has no fields and its builder has no
         * setters.
         */
        static final String K = " ";

        WebviewCrash() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            /**
             * With no fields set, build yields a WebviewCrash with an empty store.
             */
            @Override public WebviewCrash build() { return new WebviewCrash().from(this); }
        }
    }
}
