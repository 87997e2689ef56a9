/*
 * Collects the five optional ThreadInfo fields with a presence mask, then passes itself to the
 * ThreadInfo constructor, which copies them. Values arrive through the setters, through mergeFrom
 * of a ThreadInfo (set fields only) or through mergeFrom of a CodedInputStream that matches raw
 * tags. Each path ends in present(), which records the bit and calls onChanged(). The getters read
 * the current values, so callers can inspect a builder in progress.
 */
package com.welvilio.sdk.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.welvilio.sdk.proto.PBSDKData$ActivityResult.Parent;

import java.io.IOException;

/**
 * Builder for ThreadInfo. A setter marks its field present; setName(null) clears the name. Every
 * field is optional, so build() never fails. Unknown fields are skipped when parsing.
 */
public final class PBSDKData$ThreadInfo$Builder extends
        GeneratedMessage.Builder<PBSDKData$ThreadInfo$Builder>
        implements PBSDKData$ThreadInfoOrBuilder {
    /**
     * Uses the same bit layout as PBSDKData$ThreadInfo.bitField, which copies it as is.
     */
    int bitField;
    long startTimeUs;
    long endTimeUs;
    int type;
    String name = "";
    int tid;

    PBSDKData$ThreadInfo$Builder() {
    }

    /**
     * Used when this builder is nested; onChanged() then reaches the enclosing builder through
     * this Parent.
     */
    PBSDKData$ThreadInfo$Builder(Parent builderParent) {
        super(builderParent);
    }

    @Override
    public PBSDKData$ThreadInfo$Builder clear() {
        // super.clear() resets the base builder state first. The fields then return to the values
        // a new builder has, which match the default instance.
        super.clear();
        bitField = 0;
        startTimeUs = 0L;
        endTimeUs = 0L;
        type = 0;
        name = "";
        tid = 0;
        return this;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return null;
    }

    @Override
    public PBSDKData$ThreadInfo getDefaultInstanceForType() {
        return PBSDKData$ThreadInfo.getDefaultInstance();
    }

    @Override public PBSDKData$ThreadInfo build() { return buildPartial(); }
    @Override public boolean isInitialized() { return true; }

    @Override
    public PBSDKData$ThreadInfo buildPartial() {
        PBSDKData$ThreadInfo result = new PBSDKData$ThreadInfo(this);
        // onBuilt() tells the base builder that a result was handed out, so the next change
        // notifies the parent again.
        onBuilt();
        return result;
    }

    @Override
    public PBSDKData$ThreadInfo$Builder mergeFrom(Message other) {
        if (other instanceof PBSDKData$ThreadInfo) {
            return mergeFrom((PBSDKData$ThreadInfo) other);
        }
        super.mergeFrom(other);
        return this;
    }

    public PBSDKData$ThreadInfo$Builder mergeFrom(PBSDKData$ThreadInfo other) {
        // Only the fields set in other overwrite this builder, and a set field overwrites even
        // when it is 0. For example, other.bitField 18 (2 | 16) copies endTimeUs and tid and
        // leaves the rest alone.
        if ((other.bitField & 1) != 0) setStartTimeUs(other.startTimeUs);
        if ((other.bitField & 2) != 0) setEndTimeUs(other.endTimeUs);
        if ((other.bitField & 4) != 0) setType(other.type);
        if ((other.bitField & 8) != 0) setName(other.name);
        if ((other.bitField & 16) != 0) setTid(other.tid);
        return this;
    }

    @Override
    public PBSDKData$ThreadInfo$Builder mergeFrom(CodedInputStream in,
            ExtensionRegistryLite extensionRegistry) throws IOException {
        while (true) {
            int tag = in.readTag();
            // Tag 0 ends the input. 8, 16 and 24 are fields 1 to 3 as varints, 34 is field 4
            // length-delimited ((4 << 3) | 2) and 40 is field 5 as a varint. For example, the
            // bytes 34, 1, 120 set the name to "x". Any other tag goes to skipField, and a false
            // return from it stops the read.
            if (tag == 0) return this;
            else if (tag == 8) setStartTimeUs(in.readInt64());
            else if (tag == 16) setEndTimeUs(in.readInt64());
            else if (tag == 24) setType(in.readInt32());
            else if (tag == 34) setName(in.readString());
            else if (tag == 40) setTid(in.readInt32());
            else if (!in.skipField(tag)) return this;
        }
    }

    /**
     * These return the stored value whether or not its bit is set, so an unset field reads as its
     * reset value, 0 or "".
     */
    @Override public long getStartTimeUs() { return startTimeUs; }
    @Override public long getEndTimeUs() { return endTimeUs; }
    @Override public int getType() { return type; }
    @Override public String getName() { return name; }

    public PBSDKData$ThreadInfo$Builder setStartTimeUs(long value) {
        startTimeUs = value;
        return present(1);
    }

    public PBSDKData$ThreadInfo$Builder setEndTimeUs(long value) {
        endTimeUs = value;
        return present(2);
    }

    public PBSDKData$ThreadInfo$Builder setType(int value) {
        type = value;
        return present(4);
    }

    public PBSDKData$ThreadInfo$Builder setName(String value) {
        name = value == null ? "" : value;
        // The bit is cleared first so that null drops a name set earlier. The stored "" is then
        // unset and is not written.
        bitField &= ~8;
        return present(value == null ? 0 : 8);
    }

    public PBSDKData$ThreadInfo$Builder setTid(int value) {
        tid = value;
        return present(16);
    }

    /**
     * present(0) changes no bit but still signals the change.
     */
    private PBSDKData$ThreadInfo$Builder present(int bit) {
        bitField |= bit;
        onChanged();
        return this;
    }
}
