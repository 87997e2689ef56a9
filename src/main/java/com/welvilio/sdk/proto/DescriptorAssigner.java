/*
 * Fills PBSDKTransfer's static descriptor fields once its file descriptor has been built. Protobuf
 * calls assignDescriptors from PBSDKTransfer's static initializer with the new FileDescriptor. The
 * method stores that descriptor first. Then, for each index from 0 to 7, it takes the top-level
 * message type at that index and wraps it in a FieldAccessorTable together with the field names
 * and the matching nested message and builder classes.
 */
package com.welvilio.sdk.proto;

import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner;
import com.google.protobuf.ExtensionRegistry;

final class DescriptorAssigner implements InternalDescriptorAssigner {
    @Override
    public final ExtensionRegistry assignDescriptors(FileDescriptor fileDescriptor) {
        // Must run first: every later step reaches the message types through
        // PBSDKTransfer.getDescriptor(), which only returns this field, so moving this line down
        // would make those calls dereference null.
        PBSDKTransfer.fileDescriptor = fileDescriptor;
        // getMessageTypes lists the file's top-level messages in declaration order, so each index,
        // from 0 here to 7 at the end, must match the position of the message whose classes are
        // passed with it.
        PBSDKTransfer.sdkProtoHeaderDescriptor = (Descriptor) PBSDKTransfer.getDescriptor().getMessageTypes().get(0);
        // The name array holds one entry per field of the descriptor, in field order;
        // PBSDKTransfer's nested messages use the same order for their field numbers, so Appid is
        // field 1 and SdkVersion is field 5.
        PBSDKTransfer.sdkProtoHeaderFieldAccessorTable = new FieldAccessorTable(
                PBSDKTransfer.sdkProtoHeaderDescriptor,
                new String[]{"Appid", "AppVersion", "DeviceId", "DeviceIp", "SdkVersion",},
                PBSDKTransfer.SDKProtoHeader.class, PBSDKTransfer.SDKProtoHeader.Builder.class);
        PBSDKTransfer.sdkRequestDescriptor = (Descriptor) PBSDKTransfer.getDescriptor().getMessageTypes().get(1);
        PBSDKTransfer.sdkRequestFieldAccessorTable = new FieldAccessorTable(
                PBSDKTransfer.sdkRequestDescriptor,
                new String[]{"Header", "ConfigRequest", "UploadDataRequest",},
                PBSDKTransfer.SDKRequest.class, PBSDKTransfer.SDKRequest.Builder.class);
        PBSDKTransfer.sdkResponseDescriptor = (Descriptor) PBSDKTransfer.getDescriptor().getMessageTypes().get(2);
        PBSDKTransfer.sdkResponseFieldAccessorTable = new FieldAccessorTable(
                PBSDKTransfer.sdkResponseDescriptor,
                new String[]{"DeviceId", "ConfigResponse", "UploadDataResponse",},
                PBSDKTransfer.SDKResponse.class, PBSDKTransfer.SDKResponse.Builder.class);
        // There are six names here but only five setters on ConfigRequest.Builder: CrashInfos, the
        // fifth, has no setter, which is why ExMonitorTime is field 6.
        PBSDKTransfer.configRequestDescriptor = (Descriptor) PBSDKTransfer.getDescriptor().getMessageTypes().get(3);
        PBSDKTransfer.configRequestFieldAccessorTable = new FieldAccessorTable(
                PBSDKTransfer.configRequestDescriptor,
                new String[]{"DevInfo", "DevState", "Retry", "SdkVersion", "CrashInfos", "ExMonitorTime",},
                PBSDKTransfer.ConfigRequest.class, PBSDKTransfer.ConfigRequest.Builder.class);
        PBSDKTransfer.configResponseDescriptor = (Descriptor) PBSDKTransfer.getDescriptor().getMessageTypes().get(4);
        PBSDKTransfer.configResponseFieldAccessorTable = new FieldAccessorTable(
                PBSDKTransfer.configResponseDescriptor,
                new String[]{"ResponseCode", "Statmainid", "MonitorTime", "ResultAddress", "RecoveryCycle",
                        "NeedTrace", "DeviceIp", "PingAddress", "Devicekey", "ActionAddress",
                        "NeedActionTrace", "ErrorStreamSize", "InteractThreshold", "IosLagThreshold",},
                PBSDKTransfer.ConfigResponse.class, PBSDKTransfer.ConfigResponse.Builder.class);
        PBSDKTransfer.uploadDataRequestDescriptor = (Descriptor) PBSDKTransfer.getDescriptor().getMessageTypes().get(5);
        PBSDKTransfer.uploadDataRequestFieldAccessorTable = new FieldAccessorTable(
                PBSDKTransfer.uploadDataRequestDescriptor,
                new String[]{"Datas", "IsActionTrace", "TrafficUsage",},
                PBSDKTransfer.UploadDataRequest.class, PBSDKTransfer.UploadDataRequest.Builder.class);
        PBSDKTransfer.uploadDataDescriptor = (Descriptor) PBSDKTransfer.getDescriptor().getMessageTypes().get(6);
        PBSDKTransfer.uploadDataFieldAccessorTable = new FieldAccessorTable(
                PBSDKTransfer.uploadDataDescriptor,
                new String[]{"Statmainid", "MonitorTime", "DevInfo", "ActivityResults", "ActionResults",
                        "NetResults", "CrashInfos", "Sessions", "ActionActivityResult", "ConMonitorTime",
                        "Interact", "", "",},
                PBSDKTransfer.UploadData.class, PBSDKTransfer.UploadData.Builder.class);
        PBSDKTransfer.uploadDataResponseDescriptor = (Descriptor) PBSDKTransfer.getDescriptor().getMessageTypes().get(7);
        PBSDKTransfer.uploadDataResponseFieldAccessorTable = new FieldAccessorTable(
                PBSDKTransfer.uploadDataResponseDescriptor,
                new String[]{"ResponseCode", "NeedTrace",},
                PBSDKTransfer.UploadDataResponse.class, PBSDKTransfer.UploadDataResponse.Builder.class);
        // A null ExtensionRegistry tells protobuf there are no extensions to register for this
        // file.
        return null;
    }
}
