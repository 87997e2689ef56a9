// Stand-in for the shaded protobuf runtime: com.google.protobuf.MessageLite.
package welvilio.g;

public interface bd {
    byte[] toByteArray();
}
