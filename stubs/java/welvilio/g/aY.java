// Stand-in for the shaded protobuf runtime: com.google.protobuf.InvalidProtocolBufferException.
// Unchecked here, because the first-commit builder's parsing methods declare no exception.
package welvilio.g;

public class aY extends RuntimeException {
    public aY(String message) {
        super(message);
    }
}
