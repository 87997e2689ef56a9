package com.welvilio.sdk.proto;

import welvilio.g.aB;
import welvilio.g.aG;
import welvilio.g.aI;
import welvilio.g.i;

/**
 * Builder for MethodInfo. A setter marks its field present; setName(null) clears the name. Every
 * field is optional, so build() never fails. Unknown fields are skipped when parsing.
 */
public final class PBSDKData$MethodInfo$Builder extends aG implements
        PBSDKData$MethodInfoOrBuilder {
    int bitField;
    long startTimeUs;
    long endTimeUs;
    String name = "";
    int tid;

    PBSDKData$MethodInfo$Builder() {
    }

    PBSDKData$MethodInfo$Builder(aI builderParent) {
        super(builderParent);
    }

    @Override
    public PBSDKData$MethodInfo$Builder clear_2() {
        super.clear_2();
        bitField = 0;
        startTimeUs = 0L;
        endTimeUs = 0L;
        name = "";
        tid = 0;
        return this;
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
        g();
        return result;
    }

    @Override
    public PBSDKData$MethodInfo$Builder mergeFrom_14(i in, aB extensionRegistry) {
        while (true) {
            int tag = in.a();
            if (tag == 0) return this;
            else if (tag == 8) setStartTimeUs(in.d());
            else if (tag == 16) setEndTimeUs(in.d());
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
        bitField &= ~4;
        return present(value == null ? 0 : 4);
    }

    public PBSDKData$MethodInfo$Builder setTid(int value) {
        tid = value;
        return present(8);
    }

    private PBSDKData$MethodInfo$Builder present(int bit) {
        bitField |= bit;
        k();
        return this;
    }
}
