// Stand-in for the shaded protobuf runtime: com.google.protobuf.MessageOrBuilder (with the
// MessageLiteOrBuilder members it inherits).
package welvilio.g;

public interface bg {
    bb getDefaultInstanceForType();

    boolean isInitialized();
}
