// Stand-in for the shaded protobuf runtime: protobuf-java's
// GeneratedMessage.FieldAccessorTable. Reflection over fields is not used, so it carries nothing.
package welvilio.g;

public final class aN {
    private aN() {
    }
}
