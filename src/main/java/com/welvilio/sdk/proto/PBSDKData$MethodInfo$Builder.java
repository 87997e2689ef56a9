/*
 * Collects the four optional MethodInfo fields with a presence mask, then passes itself to the
 * MethodInfo constructor, which copies them. Values arrive through the setters, through mergeFrom
 * of a MethodInfo (set fields only) or through mergeFrom of a CodedInputStream that matches raw
 * tags. Every path ends in present(), which records the bit and calls onChanged(), so an enclosing
 * builder hears of each edit.
 */
package com.welvilio.sdk.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.welvilio.sdk.proto.PBSDKData$ActivityResult.Parent;

import java.io.IOException;

/**
 * Builder for MethodInfo. A setter marks its field present; setName(null) clears the name. Every
 * field is optional, so build() never fails. Unknown fields are skipped when parsing.
 */
public final class PBSDKData$MethodInfo$Builder extends
        GeneratedMessage.Builder<PBSDKData$MethodInfo$Builder>
        implements PBSDKData$MethodInfoOrBuilder {
    /**
     * Uses the same bit layout as PBSDKData$MethodInfo.bitField, which copies it as is.
     */
    int bitField;
    long startTimeUs;
    long endTimeUs;
    String name = "";
    int tid;

    PBSDKData$MethodInfo$Builder() {
    }

    /**
     * Used when this builder is nested; onChanged() then reaches the enclosing builder through
     * this Parent.
     */
    PBSDKData$MethodInfo$Builder(Parent builderParent) {
        super(builderParent);
    }

    @Override
    public PBSDKData$MethodInfo$Builder clear() {
        // super.clear() resets the base builder state first. The fields then return to the values
        // a new builder has, which match the default instance.
        super.clear();
        bitField = 0;
        startTimeUs = 0L;
        endTimeUs = 0L;
        name = "";
        tid = 0;
        return this;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return null;
    }

    @Override
    public PBSDKData$MethodInfo getDefaultInstanceForType() {
        return PBSDKData$MethodInfo.getDefaultInstance();
    }

    @Override public PBSDKData$MethodInfo build() { return buildPartial(); }
    @Override public boolean isInitialized() { return true; }

    @Override
    public PBSDKData$MethodInfo buildPartial() {
        PBSDKData$MethodInfo result = new PBSDKData$MethodInfo(this);
        // onBuilt() tells the base builder that a result was handed out, so the next change
        // notifies the parent again.
        onBuilt();
        return result;
    }

    @Override
    public PBSDKData$MethodInfo$Builder mergeFrom(Message other) {
        if (other instanceof PBSDKData$MethodInfo) {
            return mergeFrom((PBSDKData$MethodInfo) other);
        }
        super.mergeFrom(other);
        return this;
    }

    public PBSDKData$MethodInfo$Builder mergeFrom(PBSDKData$MethodInfo other) {
        // Only the fields set in other overwrite this builder, and a set field overwrites even
        // when it is 0. For example, other.bitField 5 (1 | 4) copies startTimeUs and name and
        // leaves endTimeUs and tid as they are.
        if ((other.bitField & 1) != 0) setStartTimeUs(other.startTimeUs);
        if ((other.bitField & 2) != 0) setEndTimeUs(other.endTimeUs);
        if ((other.bitField & 4) != 0) setName(other.name);
        if ((other.bitField & 8) != 0) setTid(other.tid);
        return this;
    }

    @Override
    public PBSDKData$MethodInfo$Builder mergeFrom(CodedInputStream in,
            ExtensionRegistryLite extensionRegistry) throws IOException {
        while (true) {
            int tag = in.readTag();
            // Tags are (field << 3) | wire type: 8 is field 1 varint, 16 is field 2 varint, 26 is
            // field 3 length-delimited and 32 is field 4 varint. Tag 0 ends the input. Any other
            // tag goes to skipField, and a false return from it stops the read.
            if (tag == 0) return this;
            else if (tag == 8) setStartTimeUs(in.readInt64());
            else if (tag == 16) setEndTimeUs(in.readInt64());
            else if (tag == 26) setName(in.readString());
            else if (tag == 32) setTid(in.readInt32());
            else if (!in.skipField(tag)) return this;
        }
    }

    public PBSDKData$MethodInfo$Builder setStartTimeUs(long value) {
        startTimeUs = value;
        return present(1);
    }

    public PBSDKData$MethodInfo$Builder setEndTimeUs(long value) {
        endTimeUs = value;
        return present(2);
    }

    public PBSDKData$MethodInfo$Builder setName(String value) {
        name = value == null ? "" : value;
        // The bit is cleared first so that null drops a name set earlier. The stored "" is then
        // unset and is not written.
        bitField &= ~4;
        return present(value == null ? 0 : 4);
    }

    public PBSDKData$MethodInfo$Builder setTid(int value) {
        tid = value;
        return present(8);
    }

    /**
     * present(0) changes no bit but still signals the change.
     */
    private PBSDKData$MethodInfo$Builder present(int bit) {
        bitField |= bit;
        onChanged();
        return this;
    }
}
