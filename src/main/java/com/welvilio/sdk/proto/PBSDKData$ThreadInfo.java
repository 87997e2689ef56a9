/*
 * Holds a copy of a ThreadInfo builder's five fields and presence mask. The getters return the
 * stored values, and serialization writes only the present fields. The constructor copies
 * primitives and a String into final fields, so later edits to the builder leave a built message
 * unchanged. toBuilder() and both newBuilderForType() variants create builders; the parent variant
 * wires in markDirty. writeTo() and getSerializedSize() test the same bits in the same order.
 */
package com.welvilio.sdk.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessage;

import java.io.IOException;

/**
 * ThreadInfo message: startTimeUs = 1, endTimeUs = 2 (int64), type = 3 (int32), name = 4
 * (string), tid = 5 (int32), all optional. Only the fields that were set are written.
 */
public final class PBSDKData$ThreadInfo extends GeneratedMessage
        implements PBSDKData$ThreadInfoOrBuilder {
    /**
     * Built from an empty builder, so no bit is set, every getter gives 0 or "", and it serializes
     * to zero bytes.
     */
    private static final PBSDKData$ThreadInfo defaultInstance = newBuilder().buildPartial();

    // Bit 1: startTimeUs, 2: endTimeUs, 4: type, 8: name, 16: tid set.
    final int bitField;
    final long startTimeUs;
    final long endTimeUs;
    final int type;
    final String name;
    final int tid;

    PBSDKData$ThreadInfo(PBSDKData$ThreadInfo$Builder builder) {
        super(builder);
        bitField = builder.bitField;
        startTimeUs = builder.startTimeUs;
        endTimeUs = builder.endTimeUs;
        type = builder.type;
        name = builder.name;
        tid = builder.tid;
    }

    public static PBSDKData$ThreadInfo getDefaultInstance() { return defaultInstance; }

    public static PBSDKData$ThreadInfo$Builder newBuilder() {
        return new PBSDKData$ThreadInfo$Builder();
    }

    // The descriptor data is blank: no accessor table, and nothing reads fields by reflection.
    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return null;
    }

    @Override
    protected PBSDKData$ThreadInfo$Builder newBuilderForType(BuilderParent parent) {
        // Passes the parent's markDirty as the builder's Parent, so edits in the new builder reach
        // the enclosing one.
        return new PBSDKData$ThreadInfo$Builder(parent::markDirty);
    }

    @Override public PBSDKData$ThreadInfo$Builder newBuilderForType() { return newBuilder(); }

    @Override
    public PBSDKData$ThreadInfo$Builder toBuilder() {
        // Only set fields are merged, so the new builder ends up with the same presence bits.
        return newBuilder().mergeFrom(this);
    }

    @Override public PBSDKData$ThreadInfo getDefaultInstanceForType() { return defaultInstance; }
    /**
     * Every field is optional, so this is always true and never makes
     * ActivityResult.isInitialized() fail.
     */
    @Override public boolean isInitialized() { return true; }
    /**
     * The getters ignore bitField: an unset field returns the value the builder held, 0 or "".
     */
    @Override public long getStartTimeUs() { return startTimeUs; }
    @Override public long getEndTimeUs() { return endTimeUs; }
    @Override public int getType() { return type; }
    @Override public String getName() { return name; }

    @Override
    public void writeTo(CodedOutputStream out) throws IOException {
        // Fields are written in number order 1 to 5, the same order getSerializedSize() counts.
        if ((bitField & 1) != 0) out.writeInt64(1, startTimeUs);
        if ((bitField & 2) != 0) out.writeInt64(2, endTimeUs);
        if ((bitField & 4) != 0) out.writeInt32(3, type);
        if ((bitField & 8) != 0) out.writeString(4, name);
        if ((bitField & 16) != 0) out.writeInt32(5, tid);
    }

    @Override
    public int getSerializedSize() {
        int size = 0;
        // For example, type 3 adds 1 tag byte plus 1 varint byte, which is 2. A negative tid such
        // as -1 is sign-extended to a 10-byte varint, which makes 11.
        if ((bitField & 1) != 0) size += CodedOutputStream.computeInt64Size(1, startTimeUs);
        if ((bitField & 2) != 0) size += CodedOutputStream.computeInt64Size(2, endTimeUs);
        if ((bitField & 4) != 0) size += CodedOutputStream.computeInt32Size(3, type);
        if ((bitField & 8) != 0) size += CodedOutputStream.computeStringSize(4, name);
        if ((bitField & 16) != 0) size += CodedOutputStream.computeInt32Size(5, tid);
        return size;
    }
}
