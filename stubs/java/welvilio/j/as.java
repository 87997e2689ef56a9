// Stands in for the shaded protobuf runtime:
// com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner (protobuf-java 2.6.1).
package welvilio.j;

public interface as {
    ay assignDescriptors(N root);
}
