// Stands in for the shaded protobuf runtime: com.google.protobuf.ExtensionRegistry
// (protobuf-java 2.6.1). Its constructor is private, so this one wraps an instance.
package welvilio.j;

import com.google.protobuf.ExtensionRegistry;

public final class ay {
    final ExtensionRegistry registry;

    ay(ExtensionRegistry registry) {
        this.registry = registry;
    }
}
