// Stand-in for the shaded protobuf runtime: com.google.protobuf.MessageLite.Builder. Its other
// members (clone, build, clear) are the renamed bridges that aG declares.
package welvilio.g;

public interface be {
    /** mergeFrom(CodedInputStream, ExtensionRegistryLite) */
    be mergeFrom(i in, aB extensionRegistry);
}
