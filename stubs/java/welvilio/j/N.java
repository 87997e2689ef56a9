// Stands in for the shaded protobuf runtime: com.google.protobuf.Descriptors.FileDescriptor
// (protobuf-java 2.6.1). That class is final, so this one wraps it and hands the work on to it.
package welvilio.j;

import com.google.protobuf.Descriptors;

import java.util.ArrayList;
import java.util.List;

public final class N {
    final Descriptors.FileDescriptor file;

    N(Descriptors.FileDescriptor file) {
        this.file = file;
    }

    /** internalBuildGeneratedFileFrom(descriptorData, dependencies, descriptorAssigner). */
    public static void a(String[] data, N[] deps, as assigner) {
        Descriptors.FileDescriptor[] files = new Descriptors.FileDescriptor[deps.length];
        for (int i = 0; i < deps.length; i++) {
            files[i] = deps[i].file;
        }
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(data, files, root -> {
            ay registry = assigner.assignDescriptors(new N(root));
            return registry == null ? null : registry.registry;
        });
    }

    /** getMessageTypes(). */
    public List<ai> d() {
        List<ai> types = new ArrayList<>();
        for (Descriptors.Descriptor type : file.getMessageTypes()) {
            types.add(new ai(type));
        }
        return types;
    }
}
