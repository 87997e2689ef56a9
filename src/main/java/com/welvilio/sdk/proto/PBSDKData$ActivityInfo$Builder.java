/*
 * Collects the four optional ActivityInfo fields and records which were set in bitField, then
 * freezes them into a PBSDKData$ActivityInfo through buildPartial, which copies the values and
 * bits as they stand. Values come from setters, from another message through mergeFrom, or from
 * the wire, where each recognised tag goes to its setter. Every path ends in present, which sets
 * the field's bit and calls onChanged. The bit, not the value, later decides whether a field is
 * written.
 */
package com.welvilio.sdk.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.welvilio.sdk.proto.PBSDKData$ActivityResult.Parent;

import java.io.IOException;

/**
 * Builder for ActivityInfo. A setter marks its field present; setActivityName(null) clears the
 * name. Every field is optional, so build() never fails. Unknown fields are skipped when parsing.
 */
public final class PBSDKData$ActivityInfo$Builder extends
        GeneratedMessage.Builder<PBSDKData$ActivityInfo$Builder>
        implements PBSDKData$ActivityInfoOrBuilder {
    /**
     * Bit 1 is startTimeUs, 2 endTimeUs, 4 activityId and 8 activityName; the built message copies
     * it and writes only the flagged fields.
     */
    int bitField;
    long startTimeUs;
    long endTimeUs;
    int activityId;
    String activityName = "";

    PBSDKData$ActivityInfo$Builder() {
    }

    PBSDKData$ActivityInfo$Builder(Parent builderParent) {
        super(builderParent);
    }

    @Override
    public PBSDKData$ActivityInfo$Builder clear() {
        super.clear();
        // The bits must be reset as well as the values, because a zero left with its bit set would
        // still be serialized.
        bitField = 0;
        startTimeUs = 0L;
        endTimeUs = 0L;
        activityId = 0;
        activityName = "";
        return this;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return null;
    }

    @Override
    public PBSDKData$ActivityInfo getDefaultInstanceForType() {
        return PBSDKData$ActivityInfo.getDefaultInstance();
    }

    @Override public PBSDKData$ActivityInfo build() { return buildPartial(); }
    @Override public boolean isInitialized() { return true; }

    @Override
    public PBSDKData$ActivityInfo buildPartial() {
        PBSDKData$ActivityInfo result = new PBSDKData$ActivityInfo(this);
        onBuilt();
        return result;
    }

    public PBSDKData$ActivityInfo$Builder mergeFrom(PBSDKData$ActivityInfo other) {
        // Only flagged fields are copied, so an unset field in other never overwrites a value
        // already here, while a flagged zero or empty name does.
        if ((other.bitField & 1) != 0) setStartTimeUs(other.startTimeUs);
        if ((other.bitField & 2) != 0) setEndTimeUs(other.endTimeUs);
        if ((other.bitField & 4) != 0) setActivityId(other.activityId);
        if ((other.bitField & 8) != 0) setActivityName(other.activityName);
        return this;
    }

    @Override
    public PBSDKData$ActivityInfo$Builder mergeFrom(Message other) {
        if (other instanceof PBSDKData$ActivityInfo) {
            return mergeFrom((PBSDKData$ActivityInfo) other);
        }
        super.mergeFrom(other);
        return this;
    }

    @Override
    public PBSDKData$ActivityInfo$Builder mergeFrom(CodedInputStream in,
            ExtensionRegistryLite extensionRegistry) throws IOException {
        while (true) {
            int tag = in.readTag();
            // A tag is the field number shifted left by 3 plus the wire type: 8, 16 and 24 are
            // varints for fields 1 to 3, and 34 is field 4, length-delimited. readTag gives 0 at
            // end of input. Unknown tags are skipped, and skipField returning false (an end-group
            // tag) also ends the read.
            if (tag == 0) return this;
            else if (tag == 8) setStartTimeUs(in.readInt64());
            else if (tag == 16) setEndTimeUs(in.readInt64());
            else if (tag == 24) setActivityId(in.readInt32());
            else if (tag == 34) setActivityName(in.readString());
            else if (!in.skipField(tag)) return this;
        }
    }

    @Override public long getStartTimeUs() { return startTimeUs; }
    @Override public long getEndTimeUs() { return endTimeUs; }
    @Override public int getActivityId() { return activityId; }
    @Override public String getActivityName() { return activityName; }

    public PBSDKData$ActivityInfo$Builder setStartTimeUs(long value) {
        startTimeUs = value;
        return present(1);
    }

    public PBSDKData$ActivityInfo$Builder setEndTimeUs(long value) {
        endTimeUs = value;
        return present(2);
    }

    public PBSDKData$ActivityInfo$Builder setActivityId(int value) {
        activityId = value;
        return present(4);
    }

    public PBSDKData$ActivityInfo$Builder setActivityName(String value) {
        activityName = value == null ? "" : value;
        // Clearing bit 8 first lets a null argument unset the name; present(0) then sets no bit
        // but still calls onChanged.
        bitField &= ~8;
        return present(value == null ? 0 : 8);
    }

    private PBSDKData$ActivityInfo$Builder present(int bit) {
        bitField |= bit;
        onChanged();
        return this;
    }
}
