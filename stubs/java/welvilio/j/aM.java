// Stands in for the shaded protobuf runtime: com.google.protobuf.GeneratedMessage.FieldAccessorTable
// (protobuf-java 2.6.1). That class is final, so this one wraps it; the accessors are not set up,
// because the messages here are not GeneratedMessage subclasses and nothing reads them by reflection.
package welvilio.j;

import com.google.protobuf.GeneratedMessage;

public final class aM {
    final GeneratedMessage.FieldAccessorTable table;
    final Class<?> messageClass;
    final Class<?> builderClass;

    public aM(ai descriptor, String[] camelCaseNames, Class<?> messageClass, Class<?> builderClass) {
        this.table = new GeneratedMessage.FieldAccessorTable(descriptor.descriptor, camelCaseNames);
        this.messageClass = messageClass;
        this.builderClass = builderClass;
    }
}
