package com.welvilio.sdk.proto;

import welvilio.j.N;
import welvilio.j.aM;
import welvilio.j.ai;
import welvilio.j.as;
import welvilio.j.ay;

final class DescriptorAssigner implements as {
    @Override
    public final ay assignDescriptors(N fileDescriptor) {
        PBSDKTransfer.fileDescriptor = fileDescriptor;
        PBSDKTransfer.sdkProtoHeaderDescriptor = (ai) PBSDKTransfer.getDescriptor().d().get(0);
        PBSDKTransfer.sdkProtoHeaderFieldAccessorTable = new aM(
                PBSDKTransfer.sdkProtoHeaderDescriptor,
                new String[]{"Appid", "AppVersion", "DeviceId", "DeviceIp", "SdkVersion",},
                PBSDKTransfer.SDKProtoHeader.class, PBSDKTransfer.SDKProtoHeader.Builder.class);
        PBSDKTransfer.sdkRequestDescriptor = (ai) PBSDKTransfer.getDescriptor().d().get(1);
        PBSDKTransfer.sdkRequestFieldAccessorTable = new aM(
                PBSDKTransfer.sdkRequestDescriptor,
                new String[]{"Header", "ConfigRequest", "UploadDataRequest",},
                PBSDKTransfer.SDKRequest.class, PBSDKTransfer.SDKRequest.Builder.class);
        PBSDKTransfer.sdkResponseDescriptor = (ai) PBSDKTransfer.getDescriptor().d().get(2);
        PBSDKTransfer.sdkResponseFieldAccessorTable = new aM(
                PBSDKTransfer.sdkResponseDescriptor,
                new String[]{"DeviceId", "ConfigResponse", "UploadDataResponse",},
                PBSDKTransfer.SDKResponse.class, PBSDKTransfer.SDKResponse.Builder.class);
        PBSDKTransfer.configRequestDescriptor = (ai) PBSDKTransfer.getDescriptor().d().get(3);
        PBSDKTransfer.configRequestFieldAccessorTable = new aM(
                PBSDKTransfer.configRequestDescriptor,
                new String[]{"DevInfo", "DevState", "Retry", "SdkVersion", "CrashInfos", "ExMonitorTime",},
                PBSDKTransfer.ConfigRequest.class, PBSDKTransfer.ConfigRequest.Builder.class);
        PBSDKTransfer.configResponseDescriptor = (ai) PBSDKTransfer.getDescriptor().d().get(4);
        PBSDKTransfer.configResponseFieldAccessorTable = new aM(
                PBSDKTransfer.configResponseDescriptor,
                new String[]{"ResponseCode", "Statmainid", "MonitorTime", "ResultAddress", "RecoveryCycle",
                        "NeedTrace", "DeviceIp", "PingAddress", "Devicekey", "ActionAddress",
                        "NeedActionTrace", "ErrorStreamSize", "InteractThreshold", "IosLagThreshold",},
                PBSDKTransfer.ConfigResponse.class, PBSDKTransfer.ConfigResponse.Builder.class);
        PBSDKTransfer.uploadDataRequestDescriptor = (ai) PBSDKTransfer.getDescriptor().d().get(5);
        PBSDKTransfer.uploadDataRequestFieldAccessorTable = new aM(
                PBSDKTransfer.uploadDataRequestDescriptor,
                new String[]{"Datas", "IsActionTrace", "TrafficUsage",},
                PBSDKTransfer.UploadDataRequest.class, PBSDKTransfer.UploadDataRequest.Builder.class);
        PBSDKTransfer.uploadDataDescriptor = (ai) PBSDKTransfer.getDescriptor().d().get(6);
        PBSDKTransfer.uploadDataFieldAccessorTable = new aM(
                PBSDKTransfer.uploadDataDescriptor,
                new String[]{"Statmainid", "MonitorTime", "DevInfo", "ActivityResults", "ActionResults",
                        "NetResults", "CrashInfos", "Sessions", "ActionActivityResult", "ConMonitorTime",
                        "Interact", "", "",},
                PBSDKTransfer.UploadData.class, PBSDKTransfer.UploadData.Builder.class);
        PBSDKTransfer.uploadDataResponseDescriptor = (ai) PBSDKTransfer.getDescriptor().d().get(7);
        PBSDKTransfer.uploadDataResponseFieldAccessorTable = new aM(
                PBSDKTransfer.uploadDataResponseDescriptor,
                new String[]{"ResponseCode", "NeedTrace",},
                PBSDKTransfer.UploadDataResponse.class, PBSDKTransfer.UploadDataResponse.Builder.class);
        return null;
    }
}
