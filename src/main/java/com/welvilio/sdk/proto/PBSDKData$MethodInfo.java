/*
 * Holds a copy of a MethodInfo builder's four fields and presence mask and writes only the present
 * fields. The constructor copies primitives and a String into final fields, so later edits to the
 * builder leave a built message unchanged. toBuilder() and both newBuilderForType() variants
 * create builders; the parent variant wires in markDirty. writeTo() and getSerializedSize() test
 * the same bits in the same order.
 */
package com.welvilio.sdk.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessage;

import java.io.IOException;

/**
 * MethodInfo message: startTimeUs = 1, endTimeUs = 2 (int64), name = 3 (string), tid = 4
 * (int32), all optional. Only the fields that were set are written; no field is read back.
 */
public final class PBSDKData$MethodInfo extends GeneratedMessage
        implements PBSDKData$MethodInfoOrBuilder {
    /**
     * Built from an empty builder, so no bit is set and it serializes to zero bytes.
     */
    private static final PBSDKData$MethodInfo defaultInstance = newBuilder().buildPartial();

    // Bit 1: startTimeUs, 2: endTimeUs, 4: name, 8: tid set.
    final int bitField;
    final long startTimeUs;
    final long endTimeUs;
    final String name;
    final int tid;

    PBSDKData$MethodInfo(PBSDKData$MethodInfo$Builder builder) {
        super(builder);
        bitField = builder.bitField;
        startTimeUs = builder.startTimeUs;
        endTimeUs = builder.endTimeUs;
        name = builder.name;
        tid = builder.tid;
    }

    public static PBSDKData$MethodInfo getDefaultInstance() { return defaultInstance; }

    public static PBSDKData$MethodInfo$Builder newBuilder() {
        return new PBSDKData$MethodInfo$Builder();
    }

    // The descriptor data is blank: no accessor table, and nothing reads fields by reflection.
    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return null;
    }

    @Override
    protected PBSDKData$MethodInfo$Builder newBuilderForType(BuilderParent parent) {
        // Passes the parent's markDirty as the builder's Parent, so edits in the new builder reach
        // the enclosing one.
        return new PBSDKData$MethodInfo$Builder(parent::markDirty);
    }

    @Override public PBSDKData$MethodInfo$Builder newBuilderForType() { return newBuilder(); }

    @Override
    public PBSDKData$MethodInfo$Builder toBuilder() {
        // Only set fields are merged, so the new builder ends up with the same presence bits.
        return newBuilder().mergeFrom(this);
    }

    @Override public PBSDKData$MethodInfo getDefaultInstanceForType() { return defaultInstance; }
    @Override public boolean isInitialized() { return true; }

    @Override
    public void writeTo(CodedOutputStream out) throws IOException {
        // Fields are written in number order 1 to 4, the same order getSerializedSize() counts.
        if ((bitField & 1) != 0) out.writeInt64(1, startTimeUs);
        if ((bitField & 2) != 0) out.writeInt64(2, endTimeUs);
        if ((bitField & 4) != 0) out.writeString(3, name);
        if ((bitField & 8) != 0) out.writeInt32(4, tid);
    }

    @Override
    public int getSerializedSize() {
        int size = 0;
        // For example, startTimeUs 1000 adds 1 tag byte plus a 2-byte varint, which is 3, and name
        // "ab" adds 1 + 1 + 2 = 4, for 7 in all.
        if ((bitField & 1) != 0) size += CodedOutputStream.computeInt64Size(1, startTimeUs);
        if ((bitField & 2) != 0) size += CodedOutputStream.computeInt64Size(2, endTimeUs);
        if ((bitField & 4) != 0) size += CodedOutputStream.computeStringSize(3, name);
        if ((bitField & 8) != 0) size += CodedOutputStream.computeInt32Size(4, tid);
        return size;
    }
}
