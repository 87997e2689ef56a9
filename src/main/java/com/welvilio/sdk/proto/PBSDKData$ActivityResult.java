/*
 * Holds one protobuf message made of an optional ActivityInfo, ordered lists of ThreadInfo and
 * MethodInfo entries and two lists of int64 values, and serializes it by hand through
 * CodedOutputStream. Instances come from newBuilder(), parseFrom() or toBuilder(), and each of
 * these goes through PBSDKData$ActivityResult$Builder. getSerializedSize() and writeTo() walk the
 * same fields in the same order. writeMessage() writes a length prefix taken from
 * getSerializedSize() before the body, so those two methods must always agree. The descriptor and
 * the accessor table come from PBSDKData.
 */
package com.welvilio.sdk.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.List;

/**
 * ActivityResult message: activity = 1, threads = 2, methodInfos = 3, memoryStream = 4 and
 * cpuStream = 5 (repeated int64, written unpacked). PBSDKData$ActivityResult$Builder fills the
 * package-visible fields right after the constructor runs.
 */
public final class PBSDKData$ActivityResult extends GeneratedMessage implements
        PBSDKData$ActivityResultOrBuilder {
    /**
     * GeneratedMessage.BuilderParent under a name the builders of this message and of its nested
     * messages can use: they are top-level classes, and that interface is protected.
     */
    interface Parent extends BuilderParent {
    }

    /**
     * The shared default is whatever a fresh builder's buildPartial() yields; getDefaultInstance()
     * and getDefaultInstanceForType() both hand out this one object.
     */
    private static final PBSDKData$ActivityResult defaultInstance =
            new PBSDKData$ActivityResult$Builder().buildPartial();

    // Bit 1: activity set.
    int bitField;
    PBSDKData$ActivityInfo activity;
    /**
     * The getters, the count methods, isInitialized() and both serialization loops read these
     * lists directly, so each must hold a non-null list before the message is used.
     */
    List<PBSDKData$ThreadInfo> threads;
    List<PBSDKData$MethodInfo> methodInfos;
    List<Long> memoryStream;
    List<Long> cpuStream;
    /**
     * Taken from the builder at construction and appended after all known fields by writeTo().
     */
    private final UnknownFieldSet unknownFields;

    /**
     * Takes only the base state and the unknown fields from the builder; the content fields are
     * assigned afterwards.
     */
    PBSDKData$ActivityResult(PBSDKData$ActivityResult$Builder builder, byte marker) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    public static Descriptor getDescriptor() { return PBSDKData.activityResultDescriptor; }

    public static PBSDKData$ActivityResult getDefaultInstance() { return defaultInstance; }

    public static PBSDKData$ActivityResult$Builder newBuilder() {
        return PBSDKData$ActivityResult$Builder.create();
    }

    /** Parses through the builder's own mergeFrom; bad or truncated input throws. */
    public static PBSDKData$ActivityResult parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PBSDKData$ActivityResult$Builder.buildParsed(newBuilder().mergeFrom(data));
    }

    // The builder reads the always-use-field-builders switch through this (it is protected).
    static boolean alwaysUseFieldBuilders() { return alwaysUseFieldBuilders; }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return PBSDKData.activityResultFieldAccessorTable;
    }

    @Override
    protected PBSDKData$ActivityResult$Builder newBuilderForType(BuilderParent parent) {
        // The method reference adapts the given BuilderParent to Parent, so the top-level builder
        // class can report its edits to the enclosing builder through markDirty.
        return new PBSDKData$ActivityResult$Builder(parent::markDirty, (byte) 0);
    }

    @Override public PBSDKData$ActivityResult$Builder newBuilderForType() { return newBuilder(); }

    @Override
    public PBSDKData$ActivityResult$Builder toBuilder() {
        return newBuilder().mergeFrom(this);
    }

    @Override
    public PBSDKData$ActivityResult getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override public UnknownFieldSet getUnknownFields() { return unknownFields; }
    /**
     * Presence comes only from bit 1. For example, bitField 1 or 3 gives true and bitField 2 gives
     * false.
     */
    @Override public boolean hasActivity() { return (bitField & 1) == 1; }
    @Override public PBSDKData$ActivityInfo getActivity() { return activity; }
    @Override public PBSDKData$ActivityInfoOrBuilder getActivityOrBuilder() { return activity; }
    @Override public List<PBSDKData$ThreadInfo> getThreadsList() { return threads; }
    @Override public int getThreadsCount() { return threads.size(); }
    @Override public PBSDKData$ThreadInfo getThreads(int index) { return threads.get(index); }

    @Override
    public PBSDKData$ThreadInfoOrBuilder getThreadsOrBuilder(int index) {
        return threads.get(index);
    }

    @Override
    public List<? extends PBSDKData$ThreadInfoOrBuilder> getThreadsOrBuilderList() {
        return threads;
    }

    @Override public List<PBSDKData$MethodInfo> getMethodInfosList() { return methodInfos; }
    @Override public int getMethodInfosCount() { return methodInfos.size(); }

    @Override
    public PBSDKData$MethodInfo getMethodInfos(int index) {
        return methodInfos.get(index);
    }

    @Override
    public PBSDKData$MethodInfoOrBuilder getMethodInfosOrBuilder(int index) {
        return methodInfos.get(index);
    }

    @Override
    public List<? extends PBSDKData$MethodInfoOrBuilder> getMethodInfosOrBuilderList() {
        return methodInfos;
    }

    @Override public List<Long> getMemoryStreamList() { return memoryStream; }
    @Override public int getMemoryStreamCount() { return memoryStream.size(); }
    /**
     * The stored Long is unboxed. An index outside 0 to count minus 1 throws from List.get.
     */
    @Override public long getMemoryStream(int index) { return memoryStream.get(index); }
    @Override public List<Long> getCpuStreamList() { return cpuStream; }
    @Override public int getCpuStreamCount() { return cpuStream.size(); }
    @Override public long getCpuStream(int index) { return cpuStream.get(index); }

    @Override
    public boolean isInitialized() {
        // ThreadInfo and MethodInfo always report true from isInitialized(), so only a present
        // activity can make this false; an absent activity is never checked.
        if (hasActivity() && !activity.isInitialized()) return false;
        for (PBSDKData$ThreadInfo thread : threads) {
            if (!thread.isInitialized()) return false;
        }
        for (PBSDKData$MethodInfo methodInfo : methodInfos) {
            if (!methodInfo.isInitialized()) return false;
        }
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream out) throws IOException {
        // An unset activity and empty lists write nothing, so a message with neither of these nor
        // unknown fields writes zero bytes.
        if (hasActivity()) writeMessage(out, 1, activity);
        for (PBSDKData$ThreadInfo thread : threads) writeMessage(out, 2, thread);
        for (PBSDKData$MethodInfo methodInfo : methodInfos) writeMessage(out, 3, methodInfo);
        for (long value : memoryStream) out.writeInt64(4, value);
        for (long value : cpuStream) out.writeInt64(5, value);
        unknownFields.writeTo(out);
    }

    @Override
    public int getSerializedSize() {
        // This must add up exactly what writeTo() emits. For example, memoryStream value 5 costs 1
        // tag byte plus 1 varint byte, which is 2; a negative value needs a 10-byte varint, which
        // makes 11.
        int size = hasActivity() ? messageSize(1, activity) : 0;
        for (PBSDKData$ThreadInfo thread : threads) size += messageSize(2, thread);
        for (PBSDKData$MethodInfo methodInfo : methodInfos) size += messageSize(3, methodInfo);
        for (long value : memoryStream) size += CodedOutputStream.computeInt64Size(4, value);
        for (long value : cpuStream) size += CodedOutputStream.computeInt64Size(5, value);
        return size + unknownFields.getSerializedSize();
    }

    private static void writeMessage(CodedOutputStream out, int field, GeneratedMessage message)
            throws IOException {
        // The tag for field 2 is (2 << 3) | 2 = 18, one byte. If the length prefix differs from
        // what writeTo() then writes, every entry after this one is misframed.
        out.writeTag(field, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        out.writeRawVarint32(message.getSerializedSize());
        message.writeTo(out);
    }

    /**
     * An entry costs tag plus varint length plus body. For example, a 200-byte ThreadInfo in field
     * 2 costs 1 + 2 + 200 = 203, because 200 needs two varint bytes.
     */
    private static int messageSize(int field, GeneratedMessage message) {
        int length = message.getSerializedSize();
        return CodedOutputStream.computeTagSize(field)
                + CodedOutputStream.computeRawVarint32Size(length) + length;
    }
}
