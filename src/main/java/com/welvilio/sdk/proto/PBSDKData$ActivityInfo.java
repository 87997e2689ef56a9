/*
 * Immutable ActivityInfo message made only from its builder, whose field values and presence bits
 * it copies at construction. writeTo and getSerializedSize test the same four bits in the same
 * order. They must stay in step, or the reported size would disagree with the bytes actually
 * written.
 */
package com.welvilio.sdk.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessage;

import java.io.IOException;

/**
 * ActivityInfo message: startTimeUs = 1, endTimeUs = 2 (int64), activityId = 3 (int32),
 * activityName = 4 (string), all optional. Only the fields that were set are written.
 */
public final class PBSDKData$ActivityInfo extends GeneratedMessage
        implements PBSDKData$ActivityInfoOrBuilder {
    /**
     * Built from an empty builder, so no bits are set, the numbers are zero, the name is empty,
     * and it serializes to zero bytes.
     */
    private static final PBSDKData$ActivityInfo defaultInstance = newBuilder().buildPartial();

    // Bit 1: startTimeUs, 2: endTimeUs, 4: activityId, 8: activityName set.
    final int bitField;
    final long startTimeUs;
    final long endTimeUs;
    final int activityId;
    final String activityName;

    PBSDKData$ActivityInfo(PBSDKData$ActivityInfo$Builder builder) {
        super(builder);
        bitField = builder.bitField;
        startTimeUs = builder.startTimeUs;
        endTimeUs = builder.endTimeUs;
        activityId = builder.activityId;
        activityName = builder.activityName;
    }

    public static PBSDKData$ActivityInfo getDefaultInstance() { return defaultInstance; }

    public static PBSDKData$ActivityInfo$Builder newBuilder() {
        return new PBSDKData$ActivityInfo$Builder();
    }

    public static PBSDKData$ActivityInfo$Builder newBuilder(PBSDKData$ActivityInfo prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    // The descriptor data is blank: no accessor table, and nothing reads fields by reflection.
    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return null;
    }

    @Override
    protected PBSDKData$ActivityInfo$Builder newBuilderForType(BuilderParent parent) {
        // Used when this message is edited as a nested field; the method reference adapts the
        // parent to the builder's Parent type.
        return new PBSDKData$ActivityInfo$Builder(parent::markDirty);
    }

    @Override public PBSDKData$ActivityInfo$Builder newBuilderForType() { return newBuilder(); }

    @Override
    public PBSDKData$ActivityInfo$Builder toBuilder() {
        // Copies through mergeFrom, so only flagged fields and their bits carry over, and
        // unflagged ones stay at the builder defaults.
        return newBuilder().mergeFrom(this);
    }

    @Override public PBSDKData$ActivityInfo getDefaultInstanceForType() { return defaultInstance; }
    @Override public boolean isInitialized() { return true; }
    @Override public long getStartTimeUs() { return startTimeUs; }
    @Override public long getEndTimeUs() { return endTimeUs; }
    @Override public int getActivityId() { return activityId; }
    @Override public String getActivityName() { return activityName; }

    @Override
    public void writeTo(CodedOutputStream out) throws IOException {
        // A set field is written even when its value is zero: activityId set to 0 still emits tag
        // 24 followed by a 0 byte.
        if ((bitField & 1) != 0) out.writeInt64(1, startTimeUs);
        if ((bitField & 2) != 0) out.writeInt64(2, endTimeUs);
        if ((bitField & 4) != 0) out.writeInt32(3, activityId);
        if ((bitField & 8) != 0) out.writeString(4, activityName);
    }

    @Override
    public int getSerializedSize() {
        int size = 0;
        // Recomputed on every call. For example, startTimeUs = 1000 alone gives 1 tag byte plus a
        // 2-byte varint, 3 in all, while a negative int64 or int32 takes 10 varint bytes.
        if ((bitField & 1) != 0) size += CodedOutputStream.computeInt64Size(1, startTimeUs);
        if ((bitField & 2) != 0) size += CodedOutputStream.computeInt64Size(2, endTimeUs);
        if ((bitField & 4) != 0) size += CodedOutputStream.computeInt32Size(3, activityId);
        if ((bitField & 8) != 0) size += CodedOutputStream.computeStringSize(4, activityName);
        return size;
    }
}
