/*
 * Holds the protocol's file descriptor and, for each message type, a descriptor and a
 * FieldAccessorTable, all written by DescriptorAssigner while the static initializer builds this
 * file on top of PBSDKData's descriptor. Each nested message class pairs with a Builder, both
 * based on PBStore and sharing a per-type key string K. Outgoing messages are assembled through
 * setters and add methods that name field numbers, and build() then copies the builder into a new
 * message. SDKResponse.parseFrom is the reading path: it fills a builder from bytes and then
 * builds.
 */
package com.welvilio.sdk.proto;

import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.ExtensionRegistry;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;

public final class PBSDKTransfer {
    /**
     * No instances: the class only carries statics and nested types.
     */
    private PBSDKTransfer() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    /**
     * Package-private so that DescriptorAssigner can write them; each pair is set once, in message
     * index order 0 to 7, while the static initializer runs.
     */
    static Descriptor sdkProtoHeaderDescriptor;
    static FieldAccessorTable sdkProtoHeaderFieldAccessorTable;
    static Descriptor sdkRequestDescriptor;
    static FieldAccessorTable sdkRequestFieldAccessorTable;
    static Descriptor sdkResponseDescriptor;
    static FieldAccessorTable sdkResponseFieldAccessorTable;
    static Descriptor configRequestDescriptor;
    static FieldAccessorTable configRequestFieldAccessorTable;
    static Descriptor configResponseDescriptor;
    static FieldAccessorTable configResponseFieldAccessorTable;
    static Descriptor uploadDataRequestDescriptor;
    static FieldAccessorTable uploadDataRequestFieldAccessorTable;
    static Descriptor uploadDataDescriptor;
    static FieldAccessorTable uploadDataFieldAccessorTable;
    static Descriptor uploadDataResponseDescriptor;
    static FieldAccessorTable uploadDataResponseFieldAccessorTable;

    /**
     * As a static method, any call first runs the static initializer, so outside that initializer
     * it returns the descriptor DescriptorAssigner stored; DescriptorAssigner itself calls it
     * mid-initialization, but only after setting the field.
     */
    public static FileDescriptor getDescriptor() {
        return fileDescriptor;
    }

    static FileDescriptor fileDescriptor;

    static {
        String[] descriptorData = {
                "",
                "",
                "",
                "",
                "",
        };
        DescriptorAssigner assigner = new DescriptorAssigner();
        // PBSDKData.getDescriptor() runs first, initializing PBSDKData if needed, and its
        // descriptor becomes this file's dependency; the build then calls
        // assigner.assignDescriptors to fill the statics above.
        FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new FileDescriptor[]{
                        PBSDKData.getDescriptor(),
                }, assigner);
    }

    // Nested messages. Each keeps its fields in a PBStore by field number (DescriptorAssigner's
    // name order) and never reads the descriptor statics above, so using one does not initialize
    // PBSDKTransfer.

    public static final class SDKProtoHeader extends PBStore.Msg<SDKProtoHeader> {
        /**
         * Each character after the leading space lines up with the field number at that position,
         * so string index equals field number: indexes 1 to 3 and 5 are s where the setters take a
         * String, and index 4 is l where setDeviceIp takes a long.
         */
        static final String K = " sssls";

        SDKProtoHeader() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            /**
             * Each build() creates a fresh message and fills it from this builder through
             * from(this), so calling build() twice yields two separate instances.
             */
            @Override public SDKProtoHeader build() { return new SDKProtoHeader().from(this); }

            public Builder setAppid(String x) { return put(1, x); }
            public Builder setAppVersion(String x) { return put(2, x); }
            public Builder setDeviceId(String x) { return put(3, x); }
            public Builder setDeviceIp(long x) { return put(4, x); }
            public Builder setSdkVersion(String x) { return put(5, x); }
        }
    }

    public static final class SDKRequest extends PBStore.Msg<SDKRequest> {
        static final String K = " mmm";

        SDKRequest() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            @Override public SDKRequest build() { return new SDKRequest().from(this); }

            public Builder setHeader(SDKProtoHeader.Builder x) { return put(1, x); }
            public Builder setConfigRequest(ConfigRequest.Builder x) { return put(2, x); }
        }
    }

    public static final class SDKResponse extends PBStore.Msg<SDKResponse> {
        static final String K = " smm";

        SDKResponse() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        /**
         * Reads through a fresh builder: mergeFrom takes the bytes, and build() then copies them
         * into a new SDKResponse, so every parse returns its own instance.
         */
        public static SDKResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).build();
        }

        public String getDeviceId() { return s(1); }
        public boolean hasConfigResponse() { return has(2); }
        public ConfigResponse getConfigResponse() { return m(2, new ConfigResponse()); }
        public UploadDataResponse getUploadDataResponse() { return m(3, new UploadDataResponse()); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            @Override public SDKResponse build() { return new SDKResponse().from(this); }

            /**
             * Picks the builder for a nested message field by number: 2, an m slot in K, gives a
             * ConfigResponse builder, and any other n, such as 3, gives an UploadDataResponse
             * builder.
             */
            @Override PBStore.Bld<?> sub(int n) {
                return n == 2 ? ConfigResponse.newBuilder() : UploadDataResponse.newBuilder();
            }

            public Builder setDeviceId(String x) { return put(1, x); }
            public Builder setConfigResponse(ConfigResponse.Builder x) { return put(2, x); }
            public Builder setUploadDataResponse(UploadDataResponse.Builder x) { return put(3, x); }
        }
    }

    /** Field 5 (crashInfos) has no call site and is left out. */
    public static final class ConfigRequest extends PBStore.Msg<ConfigRequest> {
        /**
         * The space at index 5 stands where the crashInfos field is left out, keeping
         * exMonitorTime at index 6 to match setExMonitorTime's field number.
         */
        static final String K = " mmbs l";

        ConfigRequest() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            @Override public ConfigRequest build() { return new ConfigRequest().from(this); }

            public Builder setDevInfo(PBSDKData.DeviceInfo.Builder x) { return put(1, x); }
            public Builder setDevState(PBSDKData.DeviceStateInfoOrBuilder x) { return put(2, x); }
            public Builder setRetry(boolean x) { return put(3, x); }
            public Builder setSdkVersion(String x) { return put(4, x); }
            public Builder setExMonitorTime(long x) { return put(6, x); }
        }
    }

    /** Fields 10-14 have no call site and are skipped when read. */
    public static final class ConfigResponse extends PBStore.Msg<ConfigResponse> {
        /**
         * Nine characters after the space cover fields 1 to 9 only, matching the getters below;
         * for example, index 5 is i for getRecoveryCycle's int, and index 6 is b for
         * getNeedTrace's boolean.
         */
        static final String K = " islsiblss";

        ConfigResponse() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public int getResponseCode() { return i(1); }
        public String getStatmainid() { return s(2); }
        public long getMonitorTime() { return l(3); }
        public String getResultAddress() { return s(4); }
        public int getRecoveryCycle() { return i(5); }
        public boolean getNeedTrace() { return b(6); }
        public long getDeviceIp() { return l(7); }
        public String getPingAddress() { return s(8); }
        public String getDevicekey() { return s(9); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            @Override public ConfigResponse build() { return new ConfigResponse().from(this); }

            public Builder setResponseCode(int x) { return put(1, x); }
            public Builder setStatmainid(String x) { return put(2, x); }
            public Builder setMonitorTime(long x) { return put(3, x); }
            public Builder setResultAddress(String x) { return put(4, x); }
            public Builder setRecoveryCycle(int x) { return put(5, x); }
            public Builder setNeedTrace(boolean x) { return put(6, x); }
            public Builder setDeviceIp(long x) { return put(7, x); }
            public Builder setPingAddress(String x) { return put(8, x); }
            public Builder setDevicekey(String x) { return put(9, x); }
        }
    }

    /** Field 3 (trafficUsage) has no call site and is left out. */
    public static final class UploadDataRequest extends PBStore.Msg<UploadDataRequest> {
        /**
         * Uppercase M at index 1 goes with Datas, the field addDatas appends to; lowercase b at
         * index 2 matches setIsActionTrace's boolean.
         */
        static final String K = " Mb";

        UploadDataRequest() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            @Override public UploadDataRequest build() { return new UploadDataRequest().from(this); }

            /**
             * Each call appends one more UploadData builder under field 1 instead of replacing
             * earlier ones.
             */
            public Builder addDatas(UploadData.Builder x) { return add(1, x); }
            public Builder setIsActionTrace(boolean x) { return put(2, x); }
        }
    }

    /**
     * Fields 5 (actionResults) and 11 (interact) are of unknown type and left out. crashInfos is
     * repeated: setCrashInfos replaces the list with its one entry, addCrashInfos appends.
     * activityResults holds the flat PBSDKData$ActivityResult, kept as its serialized bytes.
     */
    public static final class UploadData extends PBStore.Msg<UploadData> {
        /**
         * Lowercase m at indexes 3 and 4 goes with the single-value setters setDevInfo and
         * setActivityResults. Uppercase M at 6 to 9 and at 12 to 13 goes with the add methods, l
         * at 2 and 10 with the long setters, and the spaces at 5 and 11 with the left-out fields.
         */
        static final String K = " slmm MMMMl MM";

        UploadData() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            @Override public UploadData build() { return new UploadData().from(this); }

            public Builder setStatmainid(String x) { return put(1, x); }
            /**
             * The builder also reads back fields 1 and 2, so a Statmainid or MonitorTime that is
             * already set can be checked before build().
             */
            public String getStatmainid() { return s(1); }
            public Builder setMonitorTime(long x) { return put(2, x); }
            public long getMonitorTime() { return l(2); }
            public Builder setDevInfo(PBSDKData.DeviceInfo.Builder x) { return put(3, x); }
            public Builder setActivityResults(PBSDKData$ActivityResult$Builder x) {
                // A null builder stores null; otherwise x is built and its serialized bytes are
                // copied into a ByteString, so changing x after this call leaves field 4 as it
                // was.
                return put(4, x == null ? null : ByteString.copyFrom(x.build().toByteArray()));
            }
            public Builder addNetResults(PBSDKData.NetResult.Builder x) { return add(6, x); }
            public Builder setCrashInfos(PBSDKData.CrashLog.Builder x) { return clear(7).add(7, x); }
            public Builder addCrashInfos(PBSDKData.CrashLog.Builder x) { return add(7, x); }
            public Builder addSessions(PBSDKData.Session.Builder x) { return add(8, x); }
            public Builder clearSessions() { return clear(8); }
            public Builder addActionActivityResult(PBSDKData.ActionActivityResult.Builder x) { return add(9, x); }
            public List<PBSDKData.ActionActivityResult.Builder> getActionActivityResultBuilderList() {
                // Each stored ActionActivityResult is turned into a builder through
                // PBSDKData.ActionActivityResult.newBuilder(m) before it is returned in the list.
                return builders(9, (PBSDKData.ActionActivityResult m) -> PBSDKData.ActionActivityResult.newBuilder(m));
            }
            public Builder clearActionActivityResult() { return clear(9); }
            /**
             * Field 10 follows ConMonitorTime's position in DescriptorAssigner's name list, where
             * it is tenth, not the count of setters above it.
             */
            public Builder setConMonitorTime(long x) { return put(10, x); }
            /**
             * Fields 12 and 13 come after the unused slot at 11, the Interact position in
             * DescriptorAssigner's name list.
             */
            public Builder addWebviewCrash(PBSDKData.WebviewCrash.Builder x) { return add(12, x); }
            public Builder addWebviewResult(PBSDKData.WebviewResult.Builder x) { return add(13, x); }
        }
    }

    public static final class UploadDataResponse extends PBStore.Msg<UploadDataResponse> {
        static final String K = " ib";

        UploadDataResponse() { super(K, Builder::new); }

        public static Builder newBuilder() { return new Builder(); }

        public int getResponseCode() { return i(1); }
        public boolean getNeedTrace() { return b(2); }

        public static final class Builder extends PBStore.Bld<Builder> {
            Builder() { super(K); }

            @Override public UploadDataResponse build() { return new UploadDataResponse().from(this); }

            public Builder setResponseCode(int x) { return put(1, x); }
            public Builder setNeedTrace(boolean x) { return put(2, x); }
        }
    }
}
