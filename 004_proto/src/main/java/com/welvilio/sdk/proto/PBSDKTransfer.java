package com.welvilio.sdk.proto;

import welvilio.j.N;
import welvilio.j.aM;
import welvilio.j.ai;
import welvilio.j.ay;

public final class PBSDKTransfer {
    private PBSDKTransfer() {
    }

    public static void registerAllExtensions(ay ayVar) {
    }

    static ai sdkProtoHeaderDescriptor;
    static aM sdkProtoHeaderFieldAccessorTable;
    static ai sdkRequestDescriptor;
    static aM sdkRequestFieldAccessorTable;
    static ai sdkResponseDescriptor;
    static aM sdkResponseFieldAccessorTable;
    static ai configRequestDescriptor;
    static aM configRequestFieldAccessorTable;
    static ai configResponseDescriptor;
    static aM configResponseFieldAccessorTable;
    static ai uploadDataRequestDescriptor;
    static aM uploadDataRequestFieldAccessorTable;
    static ai uploadDataDescriptor;
    static aM uploadDataFieldAccessorTable;
    static ai uploadDataResponseDescriptor;
    static aM uploadDataResponseFieldAccessorTable;

    public static N getDescriptor() {
        return fileDescriptor;
    }

    static N fileDescriptor;

    static {
        String[] descriptorData = {
                "",
                "",
                "",
                "",
                "",
        };
        DescriptorAssigner assigner = new DescriptorAssigner();
        N.a(descriptorData,
                new N[]{
                        PBSDKData.getDescriptor(),
                }, assigner);
    }
}
