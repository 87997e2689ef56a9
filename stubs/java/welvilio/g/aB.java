// Stand-in for the shaded protobuf runtime: com.google.protobuf.ExtensionRegistryLite. The messages
// here declare no extensions, so the only registry is the empty one.
package welvilio.g;

public final class aB {
    private static final aB EMPTY = new aB();

    private aB() {
    }

    /** getEmptyRegistry() */
    public static aB getEmptyRegistry() {
        return EMPTY;
    }
}
