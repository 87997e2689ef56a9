// Stands in for the shaded protobuf runtime: com.google.protobuf.Descriptors.Descriptor
// (protobuf-java 2.6.1). That class is final, so this one wraps it.
package welvilio.j;

import com.google.protobuf.Descriptors;

public final class ai {
    final Descriptors.Descriptor descriptor;

    ai(Descriptors.Descriptor descriptor) {
        this.descriptor = descriptor;
    }
}
