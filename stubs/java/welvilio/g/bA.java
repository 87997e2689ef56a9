// Stand-in for the shaded protobuf runtime: com.google.protobuf.UninitializedMessageException.
package welvilio.g;

public class bA extends RuntimeException {
    public bA(bb message) {
        super("Message missing required fields: " + message.getClass().getName());
    }

    /** asInvalidProtocolBufferException() */
    public final aY a() {
        return new aY(getMessage());
    }
}
