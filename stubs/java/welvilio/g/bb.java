// Stand-in for the shaded protobuf runtime: com.google.protobuf.Message.
package welvilio.g;

public interface bb extends bd, bg {
}
