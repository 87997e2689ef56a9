// Stand-in for the shaded protobuf runtime: com.google.protobuf.Descriptors.Descriptor. The
// descriptor data of this build is blank, so no descriptor is ever built; the type only names one.
package welvilio.g;

public final class ai {
    private ai() {
    }
}
