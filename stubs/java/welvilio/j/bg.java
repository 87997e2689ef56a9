// Stands in for the shaded protobuf runtime: com.google.protobuf.MessageOrBuilder
// (protobuf-java 2.6.1), as a marker for the read views of the messages.
package welvilio.j;

public interface bg {
}
